/*
 * Runs the Moodle resources screen. It loads the course tree through ResourcesClient and keeps the
 * current folder for navigation. A selection becomes a folder change, a link opening or a
 * download. Server results and download outcomes arrive as event-bus events. Refreshing the view,
 * downloading, retrying and deleting all wait for onPermissionResult to report the storage grant.
 * A file chosen before then stays in pendingFile and is handled once the grant arrives or the view
 * comes back. Local files are deleted one at a time after the user confirms, or all at once by a
 * background DeleteTask.
 */
package org.dratalia.mobile.moodle_resources.mvp;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import java.io.File;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.dratalia.mobile.moodle_resources.FileCallback;
import org.dratalia.mobile.moodle_resources.R;
import org.dratalia.mobile.moodle_resources.UtilMoodleResources;
import org.dratalia.mobile.moodle_resources.model.ResourceFile;
import org.dratalia.mobile.moodle_resources.mvp.rest.ResourcesClient;
import org.dratalia.mobile.moodle_resources.mvp.rest.ResourcesDownloadHelper;
import org.dratalia.mobile.sigmacore.tools.PreferencesWrapper;
import org.dratalia.mobile.sigmacore.viewcontroller.BaseViewController;

public class ResourcesPresenter extends BaseViewController<MoodleResMainView>
                         implements UtilMoodleResources.DeleteTask.Callback {

    private ResourceFile currentFolder;
    private UtilMoodleResources.DeleteTask deleteTask;
    /**
     * This is a file that was selected but not handled yet. It is cleared when the folder changes,
     * a download starts, a link opens, permission is denied or a download completes.
     */
    private ResourceFile pendingFile;
    /**
     * This resource waits for delete confirmation, and onResourceDeleteConfirmed acts only when
     * the confirmed UUID matches it.
     */
    private ResourceFile pendingDelete;
    private ResourceFile resources;
    private PreferencesWrapper preferences;
    private ResourcesDownloadHelper downloadHelper;
    private boolean canGoUp;
    private boolean currentHasChildren;
    /**
     * This holds one of the two view-mode preference strings, with grid as the default.
     */
    private String viewMode;
    /**
     * The field starts at 0, which equals PackageManager.PERMISSION_GRANTED, so permissionPending
     * is what holds back refreshView, retryLoad and deleteAllLocalFiles before the first result
     * arrives.
     */
    private int permissionStatus;
    private boolean permissionDenied;
    private boolean permissionPending;
    private ResourcesClient client;

    ResourcesPresenter(Context context){
        super(context);
        this.preferences = new PreferencesWrapper(context);
        this.permissionPending = true;
        this.permissionDenied = false;
        this.downloadHelper = new ResourcesDownloadHelper(context, UtilMoodleResources.buildDownloadDelegate());
        this.viewMode = preferences.getString("moodle.resources.view_mode",
                "moodle.resources.view_mode:grid");
        this.client = new ResourcesClient(context);
    }

    private void setCurrentFolder(ResourceFile folder) {
        this.pendingFile = null;
        this.currentFolder = folder;
        // The root built by onServerSuccess has no parent, so the presenter cannot go up from the
        // root and goBack returns false there.
        this.canGoUp = folder.getParent() != null;
        this.currentHasChildren = folder.isFolder() && !folder.getChild().isEmpty();
    }

    /**
     * A folder opens only if it is a direct child of the current folder and has children. An empty
     * folder falls through to handleFile, which ignores it.
     */
    private boolean isSubfolderWithChildren(ResourceFile resourceFile) {
        return currentHasChildren
                && currentFolder.getChild().contains(resourceFile)
                && resourceFile.isFolder()
                && resourceFile.getChild() != null
                && !resourceFile.getChild().isEmpty();
    }

    private boolean openSubfolder(ResourceFile resourceFile) {
        boolean hasSubfolder;

        if (isSubfolderWithChildren(resourceFile)) {
            setCurrentFolder(resourceFile);
            refreshView();
            hasSubfolder = true;
        }else {
            hasSubfolder = false;
        }
        return hasSubfolder;
    }

    private void handleFile(ResourceFile resourceFile) {
        // The selection is stored before any check, so a file that cannot be downloaded yet for
        // lack of permission stays pending. Links open whatever the permission state.
        this.pendingFile = resourceFile;
        if (pendingFile != null) {
            if (pendingFile.getType() == ResourceFile.TYPE_LINK) {
                openLink(pendingFile);
            } else if (pendingFile.getType() == ResourceFile.TYPE_FILE
                    && permissionStatus == PackageManager.PERMISSION_GRANTED){
                downloadFile(pendingFile);
            }
        }
    }

    private void loadResources() {
        // The waiting status stops retryLoad from starting a second request while this one is in
        // flight.
        status = STATUS_SERVER_WAITING;
        view.setBusy(true);
        client.requestMoodleResources();
    }

    private void downloadFile(ResourceFile resourceFile) {
        pendingFile = null;
        // The downloading dialog appears only when the helper reports that a download actually
        // started.
        if (downloadHelper.download(resourceFile)) {
            view.showDownloading(resourceFile);
        }
    }

    private void updatePermissionMessage() {
        if (view != null) {
            if (permissionDenied) {
                view.showPermissionError();
            }else {
                view.hidePermissionError();
            }
        }
    }

    private void openLink(ResourceFile resourceFile) {
        this.pendingFile = null;
        Log.d("MoodleResMainController", "openUrl: " + resourceFile.getName());
        view.openUrl(resourceFile.getTag());
    }

    private void refreshView() {
        if (!permissionPending
                && permissionStatus == PackageManager.PERMISSION_GRANTED
                && view != null
                && currentFolder != null) {
            // The view update is posted to the UI thread because onServerSuccess calls this method
            // on an async event-bus thread. The view is checked again inside the runnable because
            // it may detach before the runnable runs.
            view.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (view != null) {
                        view.setBusy(false);
                        view.update(currentFolder, viewMode, currentFolder.getPath());
                        view.showBack(currentFolder.getParent() != null);
                    }
                }
            });
        }
    }

    private void requestStoragePermission() {
        if (view != null) {
            view.requestWritePermission();
        }
    }

    void toggleViewMode() {
        if (viewMode.equals("moodle.resources.view_mode:grid")) {
            viewMode = "moodle.resources.view_mode:list";
        }else {
            viewMode = "moodle.resources.view_mode:grid";
        }
        // The choice is saved, so the next presenter built from these preferences opens in the
        // same mode.
        preferences.put("moodle.resources.view_mode", viewMode);
        this.refreshView();
    }

    /**
     * If the grant arrives, the view is refreshed and a file picked earlier is handled. If it is
     * denied, the error shows and the pending file is dropped.
     */
    void onPermissionResult(int grantResult) {
        this.permissionStatus = grantResult;
        this.permissionPending = false;
        this.permissionDenied = grantResult != PackageManager.PERMISSION_GRANTED;
        updatePermissionMessage();
        if (grantResult != PackageManager.PERMISSION_GRANTED){
            if (view != null) {
                view.showPermissionError();
            }
            pendingFile = null;
        }else {
            refreshView();
            handleFile(pendingFile);
        }
    }

    void onFileOpenFailed(File file) {
        view.showError(getContext().getString(R.string.error_open_file));
    }

    void onResourceDeleteConfirmed(String resUUID) {
        if (pendingDelete != null && pendingDelete.getUUID().equals(resUUID)) {
            File localFile = UtilMoodleResources.asFile(pendingDelete);
            // If delete fails, for example because the file is already gone, the user sees an
            // error message instead of the deleted message.
            boolean deleteOK = localFile.delete();
            Log.d("MoodleResMainController", "resourceDeleteConfirmed: " + deleteOK + " " + pendingDelete);
            pendingDelete = null;
            if (view != null){
                if (deleteOK) {
                    view.updateStorageMarks();
                    view.showMessage(getContext().getString(R.string.file_deleted));
                }else {
                    view.showError(getContext().getString(R.string.error_delete_resource));
                }
            }
        }
    }

    void onResourceSelected(ResourceFile resourceFile) {
        if (!openSubfolder(resourceFile)) {
            handleFile(resourceFile);
        }
    }

    void refreshMenuIcon() {
        view.updateMenuIcon(viewMode);
    }

    void confirmDelete(ResourceFile resource) {
        this.pendingDelete = resource;
        view.showDeleteDialog(pendingDelete);
    }

    /**
     * Only one DeleteTask runs at a time. deleteCompleted clears the field, so a later request can
     * start a new task.
     */
    void deleteAllLocalFiles() {
        if (permissionStatus == PackageManager.PERMISSION_GRANTED
                && !permissionDenied
                && !permissionPending) {
            if (deleteTask == null) {
                Log.d("MoodleResMainController", "deleteAllLocalFiles: start");
                deleteTask = new UtilMoodleResources.DeleteTask();
                deleteTask.setCallback(this);
                deleteTask.execute();
            }else {
                Log.w("MoodleResMainController", "deleteAllLocalFiles: busy");
            }
        }else {
            Log.w("MoodleResMainController", "deleteAllLocalFiles: no permission");
        }
    }

    void retryLoad() {
        // A retry starts only when no request is in flight and the grant has been reported.
        if (status != STATUS_SERVER_WAITING && !permissionPending && permissionStatus == PackageManager.PERMISSION_GRANTED) {
            this.loadResources();
        }
    }

    @Override
    public void deleteCompleted(boolean successful) {
        this.deleteTask = null;
        if (view != null) {
            view.updateStorageMarks();
            String message = getContext().getString(successful ? R.string.moodle_res_deleteall_ok
                    : R.string.delete_all_ko);
            view.showMessage(message);
        }
    }

    boolean goBack() {
        return navigateToParent();
    }

    boolean navigateToParent() {
        boolean wentUp;
        if (canGoUp) {
            setCurrentFolder(currentFolder.getParent());
            refreshView();
            wentUp = true;
        }else {
            wentUp = false;
        }
        return wentUp;
    }

    @Subscribe
    public void onCancelDownload(ServerEvents.CancelDownloadEvent cancelDownloadEvent) {
        // No thread mode is set, so this runs on the thread that posted the cancel event.
        downloadHelper.cancelLast();
        view.hideDownloadDialog();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownloadError(FileCallback.FileDownloadError fileDownloadError) {
        downloadHelper.cancel(fileDownloadError.resource);
        view.hideDownloadDialog();
        view.showError(getContext().getString(R.string.error_download));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFileComplete(FileCallback.FileDownloadEvent fileDownloadEvent) {
        this.pendingFile = null;
        view.refreshList();
        view.hideDownloadDialog();
        view.open(fileDownloadEvent.file);
    }

    @Override
    protected void onRelease() {
        if (deleteTask != null) {
            // The callback is detached so a task still finishing cannot call deleteCompleted on a
            // released presenter.
            if (!deleteTask.isCancelled()) deleteTask.cancel(true);
            deleteTask.setCallback(null);
            deleteTask = null;
        }
        preferences = null;
        downloadHelper = null;
        client = null;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onServerError(ServerEvents.MoodleResourcesErrorEvent moodleResourcesErrorEvent) {
        status = STATUS_SERVER_ERROR;
        if (view != null) {
            view.setBusy(false);
            view.showErrorWithRetry(getContext().getString(R.string.moodle_res_list_error));
        }
    }

    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onServerSuccess(ServerEvents.MoodleResourcesSuccessEvent moodleResourcesSuccessEvent) {
        status = STATUS_SERVER_SUCCESS;
        resources = UtilMoodleResources.moodleAsResources(moodleResourcesSuccessEvent.getData().getCourses(),
                                                                    getContext().getString(R.string.mresources_root_name));
        setCurrentFolder(resources);
        refreshView();
    }

    @Override
    protected void onViewAvailable() {
        view.setBusy(status == STATUS_SERVER_WAITING);
        updatePermissionMessage();
        // Permission is requested again each time a view attaches, and refreshView waits until
        // that result arrives.
        permissionPending = true;
        requestStoragePermission();
        // The resources load only when no request is in flight and none have loaded yet. Otherwise
        // the current tree is shown again and a pending file is handled.
        if (status != STATUS_SERVER_WAITING && resources == null) {
            loadResources();
        }else{
            refreshView();
            if (pendingFile != null) handleFile(pendingFile);
        }
    }

}
