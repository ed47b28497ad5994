/*
 * Handles the OkHttp result of one resource download. It streams the response body into a given
 * local file and reports the outcome on the default EventBus: FileDownloadEvent on success,
 * FileDownloadError otherwise. Both are posted sticky, so a subscriber that registers later still
 * gets the last result. A call the user canceled posts nothing.
 */
package org.dratalia.mobile.moodle_resources;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import okio.BufferedSink;
import okio.Okio;

import org.greenrobot.eventbus.EventBus;
import org.dratalia.mobile.moodle_resources.model.ResourceFile;

public class FileCallback implements Callback {

    private final File file;
    private final EventBus eventBus;
    private final ResourceFile resource;

    public FileCallback(final File file, ResourceFile resource) {
        this.file = file;
        this.eventBus = EventBus.getDefault();
        this.resource = resource;
    }

    private void notifyFailure() {
        // The error carries both the target file and the resource, so a subscriber can tell which
        // download failed.
        eventBus.postSticky(new FileDownloadError(file, resource));
    }

    private void notifySuccess(File file) {
        eventBus.postSticky(new FileDownloadEvent(file));
    }

    @Override
    public void onFailure(Call call, IOException e) {
        // A cancel by the user is no failure: the dialog is already closed.
        if (!call.isCanceled()) notifyFailure();
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // A refused download (e.g. a session no longer valid) is a failure: no file is written.
        if (!response.isSuccessful()) {
            // Closed even though unread, so the connection is released.
            response.close();
            notifyFailure();
            return;
        }
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(file);
            // Okio buffers the file stream, and writeAll pulls the whole response source into it,
            // so progress from a wrapped body is reported during this copy.
            BufferedSink bufferedSink = Okio.buffer(Okio.sink(fileOutputStream));
            bufferedSink.writeAll(response.body().source());
            // Closing the sink flushes the buffered bytes; success is posted only after both
            // closes succeed.
            bufferedSink.close();
            fileOutputStream.close();
            notifySuccess(file);
        } catch (Exception e) {
            Log.e("FileCallback", "onResponse: ", e);
            response.close();
            // The stream is still null if opening the file itself threw.
            if (fileOutputStream != null) {
                try { fileOutputStream.close(); } catch (IOException ignored) { }
            }
            // A cancel during the copy ends up here as an exception, and as in onFailure it posts
            // nothing.
            if (!call.isCanceled()) notifyFailure();
        }
    }

    public static class FileDownloadError {
        public final File file;
        public final ResourceFile resource;

        public FileDownloadError(File file, ResourceFile resource) {
            this.file = file;
            this.resource = resource;
        }
    }

    public static class FileDownloadEvent {
        public final File file;

        public FileDownloadEvent(File file) {
            this.file = file;
        }
    }

}
