/*
 * Shows a progress alert for one running download that the user can leave only through its cancel
 * button. The factory stores the file name and byte size. onCreateDialog uses the size as the
 * maximum of the progress bar. While the fragment is started it is registered on the default
 * EventBus, so each ResourceDownloadEvent moves the bar. Cancel posts a CancelDownloadEvent for
 * whatever code runs the download.
 */
package org.dratalia.mobile.moodle_resources;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.dratalia.mobile.moodle_resources.mvp.ServerEvents;

public class DownloadDialog extends DialogFragment {

    private ContentLoadingProgressBar progressBar;
    /**
     * Byte size from the arguments, read in onCreateDialog.
     */
    private long fileSize;

    public static DownloadDialog getInstance(String fileName, long size) {
        DownloadDialog dialog = new DownloadDialog();
        Bundle args = new Bundle();
        args.putString("filename", fileName);
        args.putLong("size", size);
        dialog.setArguments(args);
        return dialog;
    }

    @SuppressLint("InflateParams")
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        fileSize = getArguments().getLong("size");
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View view = inflater.inflate(R.layout.moodle_download_dialog, null);
        progressBar = view.findViewById(R.id.moodle_resources_dialog_progress);
        // Maximum and progress are both byte counts cast from long to int, so a size of 2048 with
        // 1024 bytes read shows half.
        progressBar.setMax((int) fileSize);
        builder.setView(view);
        builder.setTitle(R.string.moodle_resources_download_title);
        builder.setMessage(getArguments().getString("filename"));
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                EventBus.getDefault().post(new ServerEvents.CancelDownloadEvent());
            }
        });
        // Back presses and outside taps no longer close the dialog.
        setCancelable(false);
        return builder.create();
    }

    /**
     * Sticky subscription: registering delivers the latest stored progress event at once, and MAIN
     * runs it on the UI thread, which the bar requires.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onProgress(ServerEvents.ResourceDownloadEvent event) {
        // Removing the sticky copy stops this value from being replayed to the next dialog that
        // registers.
        EventBus.getDefault().removeStickyEvent(event);
        progressBar.setProgress((int) event.bytesRead);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering in onStart and unregistering in onStop limits updates to the visible period,
        // after onCreateDialog has set progressBar.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

}
