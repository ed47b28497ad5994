/*
 * Declares what the resources presenter can ask of its screen: the busy and back states, showing a
 * folder with its view mode and subpath, the write-permission prompts, the download and delete
 * dialogs, opening a local file or a url, and showing errors (with or without retry) and messages.
 */
package org.dratalia.mobile.moodle_resources.mvp;

import java.io.File;

import org.dratalia.mobile.moodle_resources.model.ResourceFile;
import org.dratalia.mobile.sigmacore.viewcontroller.BaseView;

/**
 * Callbacks the resources presenter uses; it calls update from a runOnUiThread block.
 */
public interface MoodleResMainView extends BaseView {
    void setBusy(boolean isBusy);
    void showBack(boolean show);
    void update(ResourceFile folder, String viewMode, String subpath);
    void updateMenuIcon(String viewMode);
    void updateStorageMarks();
    void refreshList();
    void requestWritePermission();
    void showPermissionError();
    void hidePermissionError();
    void showDownloading(ResourceFile resource);
    void hideDownloadDialog();
    void showDeleteDialog(ResourceFile resource);
    void open(File file);
    void openUrl(String url);
    void showError(String message);
    void showErrorWithRetry(String message);
    void showMessage(String message);
}
