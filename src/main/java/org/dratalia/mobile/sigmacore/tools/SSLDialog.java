/*
 * Builds a three-button alert for a certificate error and passes the chosen button to a
 * DialogCallback. The callback lives in a field that setCallback fills and onDismiss clears. The
 * button listeners read that field at click time, not when the dialog is built, so the callback
 * needs to be set before the user can press a button.
 */
package org.dratalia.mobile.sigmacore.tools;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import org.dratalia.mobile.sigmacore.R;

public class SSLDialog extends DialogFragment {
    /**
     * Each method matches one button: the positive button calls onProceed, the neutral one
     * onLaunch and the negative one onCancel.
     */
    public interface DialogCallback {
        void onProceed();
        void onLaunch();
        void onCancel();
    }

    private DialogCallback callback;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext())
                .setTitle(R.string.title_ssl_error)
                .setMessage(R.string.msg_ssl_error)
                .setPositiveButton(R.string.ssl_continue, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onProceed();
                    }
                })
                .setNeutralButton(R.string.ssl_lanzar, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onLaunch();
                    }
                })
                .setNegativeButton(R.string.ssl_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onCancel();
                    }
                });

        return builder.create();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Dropping the reference on dismiss stops the fragment from keeping the caller alive. A
        // reused instance therefore needs setCallback again before it is shown.
        callback = null;
    }

    public void setCallback(DialogCallback callback) {
        this.callback = callback;
    }
}
