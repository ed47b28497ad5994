/*
 * Helpers for downloaded Moodle resources. They turn the course list from the server into a tree
 * of ResourceFile folders and files, map a resource to a file in one fixed download directory on
 * external storage, and pick a display color by type and extension. They also open a downloaded
 * file in another app and delete all downloads on a background thread. The last helper supplies
 * the delegate that turns download progress into sticky EventBus events. File mapping and deleting
 * both rely on downloadDirectory, so changing it moves where every download is stored and looked
 * up.
 */
package org.dratalia.mobile.moodle_resources;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.support.annotation.ColorInt;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.dratalia.mobile.moodle_resources.model.ResourceFile;
import org.dratalia.mobile.moodle_resources.model.legacy.LMSCourse;
import org.dratalia.mobile.moodle_resources.model.legacy.LMSModule;
import org.dratalia.mobile.moodle_resources.model.legacy.LMSResource;
import org.dratalia.mobile.moodle_resources.model.legacy.LMSSeccion;
import org.dratalia.mobile.moodle_resources.mvp.ServerEvents;
import org.dratalia.mobile.moodle_resources.mvp.rest.ResourcesDownloadHelper;

public class UtilMoodleResources {

    /**
     * Relative to the external storage root; see downloadDirectory.
     */
    public static final String FOLDER_DOWNLOAD = "sigma/moodle_resources/download";

    /**
     * The root takes the given path, and every descendant's path is built from it in addChild.
     */
    private static ResourceFile createRootFile(String rootPath) {
        ResourceFile root = ResourceFile.withEmptyChild();
        root.setTag("/");
        root.setUUID(ResourceFile.buildRootUUID());
        root.setType(ResourceFile.TYPE_FOLDER);
        root.setName("");
        root.setPath(rootPath);
        return root;
    }

    /**
     * Sets the back-reference and joins a display path with " / ", so root path "Courses" and
     * child "Math" give "Courses / Math". The child list is created when the parent has none.
     */
    private static void addChild(ResourceFile parent, ResourceFile child) {
        child.setParent(parent);
        // Reads the parent's path at this moment, so the tree has to be built top-down.
        child.setPath(parent.getPath() + " / " + child.getName());
        if (parent.getChild() == null) {
            parent.setChild(new LinkedList<ResourceFile>());
        }
        parent.getChild().add(child);
    }

    public static File asFile(ResourceFile file) {
        File base = downloadDirectory();
        File target = new File(base, file.getName());
        try {
            // The canonical form resolves ".." and separators in the name. "notes.pdf" stays
            // directly inside the directory, while "../notes.pdf" or "a/notes.pdf" resolves
            // elsewhere and is rejected with IllegalArgumentException.
            File parent = target.getCanonicalFile().getParentFile();
            if (parent == null || !parent.equals(base.getCanonicalFile())) {
                throw new IllegalArgumentException("Invalid file name: " + file.getName());
            }
        } catch (IOException e) {
            // If canonicalising throws an I/O error, that is reported the same way.
            throw new IllegalArgumentException("Invalid file name: " + file.getName(), e);
        }
        return target;
    }

    public static ResourcesDownloadHelper.ProgressDelegate buildDownloadDelegate() {
        return new DownloadProgressDelegate();
    }

    @ColorInt
    public static int colorForType(Context context, ResourceFile resource) {
        int colorRes = R.color.namely_black;
        if (resource != null) {
            if (resource.getType() == ResourceFile.TYPE_FILE) {
                String extension = getFileExtension(resource.getName());
                if (extension != null) {
                    // Lower-cased with a fixed locale, so "Notes.PDF" matches "pdf" whatever the
                    // device language.
                    extension = extension.toLowerCase(Locale.US);
                    // Prefix tests also cover variants such as "docx" and "xlsx"; the equals
                    // checks are exact, so "csvx" gets no color.
                    if (extension.startsWith("pdf")) {
                        colorRes = R.color.md_red_900;
                    } else if (extension.startsWith("doc")) {
                        colorRes = R.color.md_blue_700;
                    } else if (extension.startsWith("xls") || extension.equals("csv")) {
                        colorRes = R.color.md_teal_800;
                    } else if (extension.startsWith("zip") || extension.equals("rar") || extension.equals("gz") || extension.equals("7z")) {
                        colorRes = R.color.md_yellow_800;
                    } else if (extension.startsWith("pps") || extension.startsWith("ppt") || extension.equals("odp")) {
                        colorRes = R.color.md_orange_900;
                    }
                }
            } else if (resource.getType() == ResourceFile.TYPE_LINK) {
                colorRes = R.color.md_blue_grey_500;
            } else if (resource.getType() == ResourceFile.TYPE_FOLDER) {
                colorRes = R.color.md_amber_700;
            }
        }
        return ContextCompat.getColor(context, colorRes);
    }

    /**
     * Depends on external storage; nothing here creates the directory.
     */
    public static File downloadDirectory() {
        return new File(Environment.getExternalStorageDirectory(), FOLDER_DOWNLOAD);
    }

    /**
     * Returns the text after the last dot, or null when there is no dot or the only dot is at
     * index 0. "a.tar.gz" gives "gz", ".hidden" gives null and "name." gives an empty string.
     */
    public static String getFileExtension(String name) {
        String ext = null;
        if (name != null) {
            int dot = name.lastIndexOf(".");
            if (dot > 0) {
                ext = name.substring(dot + 1);
            }
        }
        return ext;
    }

    /**
     * Builds a four-level tree under a new root. A null list yields just the root, and a null
     * section, module or resource list leaves that node without children.
     */
    public static ResourceFile moodleAsResources(List<LMSCourse> courses, String rootPath) {
        ResourceFile root = createRootFile(rootPath);
        if (courses == null) {
            Log.d("UtilMoodleResources", "moodleAsResources: courses = null, root = " + root.getUUID());
            return root;
        }

        // tree: course -> section -> module -> resource
        for (LMSCourse course : courses) {
            ResourceFile courseFolder = ResourceFile.withEmptyChild();
            // Name-based UUIDs come from the ids, so a course gets the same UUID in every build.
            // Lower levels join the ids with "#": course 12 and section 3 hash "12#3", which keeps
            // equal section ids in different courses apart.
            courseFolder.setUUID(UUID.nameUUIDFromBytes(String.valueOf(course.getIdCourse()).getBytes()).toString());
            courseFolder.setName(course.getFullName());
            courseFolder.setId(String.valueOf(course.getIdCourse()));
            courseFolder.setTag(course.getShortName());
            courseFolder.setType(ResourceFile.TYPE_FOLDER);
            addChild(root, courseFolder);

            if (course.getSections() == null) {
                continue;
            }
            for (LMSSeccion seccion : course.getSections()) {
                ResourceFile sectionFolder = ResourceFile.withEmptyChild();
                sectionFolder.setUUID(UUID.nameUUIDFromBytes((course.getIdCourse() + "#" + seccion.getId()).getBytes()).toString());
                sectionFolder.setName(seccion.getName());
                sectionFolder.setId(String.valueOf(seccion.getId()));
                sectionFolder.setType(ResourceFile.TYPE_FOLDER);
                addChild(courseFolder, sectionFolder);

                if (seccion.getModules() == null) {
                    continue;
                }

                for (LMSModule module : seccion.getModules()) {
                    ResourceFile moduleFolder = ResourceFile.withEmptyChild();
                    moduleFolder.setUUID(UUID.nameUUIDFromBytes((course.getIdCourse() + "#" + seccion.getId() + "#" + module.getId()).getBytes()).toString());
                    moduleFolder.setName(module.getName());
                    moduleFolder.setId(String.valueOf(module.getId()));
                    moduleFolder.setTag(module.getDescription());
                    moduleFolder.setType(ResourceFile.TYPE_FOLDER);
                    addChild(sectionFolder, moduleFolder);
                    if (module.getResources() == null) {
                        continue;
                    }

                    for (LMSResource resource : module.getResources()) {
                        ResourceFile file = ResourceFile.withEmptyChild();
                        file.setSize(resource.getSize());
                        // The key adds the resource name and URL to the module path, so two
                        // resources get the same UUID only if all five parts match.
                        file.setUUID(UUID.nameUUIDFromBytes((course.getIdCourse() + "#" + seccion.getId()
                                + "#" + module.getId() + "#" + resource.getName() + "#" + resource.getUrl()).getBytes()).toString());
                        file.setName(resource.getName());
                        // The server date is scaled by 1000; a missing date stays null.
                        file.setDate(resource.getDate() == null ? null : resource.getDate() * 1000L);
                        file.setTag(resource.getUrl());
                        // Only a type equal to "file", ignoring case, becomes a file; any other
                        // value, null included, becomes a link.
                        file.setType("file".equalsIgnoreCase(resource.getType()) ? ResourceFile.TYPE_FILE :
                                ResourceFile.TYPE_LINK);
                        // links without a name show their url
                        if ((file.getName() == null || file.getName().trim().isEmpty()) && file.getType() == ResourceFile.TYPE_LINK) {
                            file.setName(resource.getUrl());
                        }
                        addChild(moduleFolder, file);
                    }
                }
            }
        }
        Log.d("UtilMoodleResources", "moodleAsResources: " + root);
        return root;
    }

    public static void openFile(File file, Context context, OpenErrorCallback callback) {
        MimeTypeMap myMime = MimeTypeMap.getSingleton();
        Intent newIntent = new Intent(Intent.ACTION_VIEW);
        //noinspection ConstantConditions
        String mimeType = myMime.getMimeTypeFromExtension(UtilMoodleResources.getFileExtension(file.getPath()));
        // The authority is the app's package name plus ".provider", which must match a
        // FileProvider the app declares. The read flag lets the receiving app open the content
        // URI.
        Uri uriForFile = FileProvider.getUriForFile(context,
                context.getApplicationContext().getPackageName() + ".provider", file);
        newIntent.setDataAndType(uriForFile, mimeType);
        newIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            context.startActivity(newIntent);
        } catch (ActivityNotFoundException e) {
            // When no installed app handles the intent, the callback gets the file instead of an
            // exception.
            callback.onError(file);
        }
    }

    public interface OpenErrorCallback {
        void onError(File file);
    }

    /**
     * Deletes every entry directly inside the download directory on a background thread.
     * onPostExecute then reports the combined result once, on the main thread.
     */
    public static class DeleteTask extends AsyncTask<Void, Void, Boolean> {

        private Callback callback;
        private Exception error;

        @Override
        protected Boolean doInBackground(Void... voids) {
            Log.v("UtilMoodleResources", "delete in background: start");
            boolean success;
            try {
                File[] files = downloadDirectory().listFiles();
                success = true;
                // listFiles returns null when the directory is missing or unreadable; that counts
                // as success with nothing deleted.
                if (files != null) {
                    for (File f : files) {
                        // File.delete fails on a non-empty subdirectory, which makes the result
                        // false, but the loop still tries the remaining entries.
                        boolean deleted = f.delete();
                        success = success && deleted;
                        Log.v("UtilMoodleResources", "delete in background: " + f.getName()
                                + " " + deleted);
                    }
                }
                Log.v("UtilMoodleResources", "delete in backgrond: end ");
            } catch (Exception e) {
                // Kept for getError; the callback itself receives only false.
                error = e;
                success = false;
                Log.w("UtilMoodleResources", "delete in background: ", e);
            }
            return success;
        }

        public Exception getError() {
            return error;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            if (callback != null) {
                callback.deleteCompleted(success);
                // Cleared so the result is delivered only once and the receiver is not held
                // afterwards.
                callback = null;
            } else {
                Log.w("UtilMoodleResources", "delete in background: no callback found");
            }
        }

        public void setCallback(Callback callback) {
            this.callback = callback;
        }

        public interface Callback {
            void deleteCompleted(boolean success);
        }
    }

    /**
     * Links the download code to the UI. Each progress update from the listener becomes a sticky
     * ResourceDownloadEvent, tagged with the resource last given to setCurrentDownload, and
     * DownloadDialog subscribes to that event type.
     */
    private static class DownloadProgressDelegate implements ResourcesDownloadHelper.ProgressDelegate {

        private ResourceFile currentResource;

        private final ProgressResponseBody.ProgressListener listener = new ProgressResponseBody.ProgressListener() {
            @Override
            public void update(long bytesRead, long contentLength, boolean done) {
                // A sticky post keeps the latest update for a subscriber that registers late; this
                // runs on whatever thread reads the response body.
                EventBus.getDefault().postSticky(new ServerEvents.ResourceDownloadEvent(currentResource, bytesRead, contentLength, done));
            }
        };

        @Override
        public ProgressResponseBody.ProgressListener getProgressListener() {
            return listener;
        }

        @Override
        public void setCurrentDownload(ResourceFile currentFile) {
            // Has to be set before a download starts, or its events carry the previous resource or
            // null.
            this.currentResource = currentFile;
        }
    }
}
