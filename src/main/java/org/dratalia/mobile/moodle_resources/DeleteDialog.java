/*
 * Shows a confirmation alert before one downloaded resource file is deleted. The factory puts the
 * file's UUID and name into the fragment arguments, and onCreateDialog builds the alert from them.
 * A positive click hands the UUID to the callback given through setCallback. That callback is held
 * only in a field and is cleared on dismiss, so each new instance, including one the system
 * recreates, needs setCallback again.
 */
package org.dratalia.mobile.moodle_resources;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import org.dratalia.mobile.moodle_resources.model.ResourceFile;

public class DeleteDialog extends DialogFragment {

    private DeleteCallback callback;

    /**
     * The file must not be null; only its UUID and name are kept, as plain strings in the
     * arguments bundle.
     */
    public static DeleteDialog getInstance(ResourceFile file) {
        Bundle bundle = new Bundle();
        bundle.putString("file.target", file.getUUID());
        bundle.putString("file.name", file.getName());
        DeleteDialog dialog = new DeleteDialog();
        dialog.setArguments(bundle);
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        Bundle args = getArguments();
        // Without a UUID argument the alert has nothing to delete, so creation fails with an
        // exception instead of showing an empty prompt.
        if (args != null && args.containsKey("file.target")) {
            // Copied into a final local so the anonymous click listener can capture it.
            final String fileUuid = args.getString("file.target");
            builder.setTitle(R.string.delete_file)
                    .setIcon(R.drawable.ic_delete_forever_black_24dp)
                    .setMessage(getString(R.string.delete_body, args.get("file.name")))
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            if (callback != null) {
                                callback.deleteConfirmed(fileUuid);
                            }
                        }
                    })
                    .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                        // Does nothing; the alert dismisses itself after any button, so declining
                        // only closes it.
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
        } else {
            throw new RuntimeException("No file provided");
        }
        return builder.create();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Drops the reference so nothing reaches the old callback afterwards; the positive
        // listener runs before the dismissal, so a confirmation is still delivered.
        callback = null;
    }

    public void setCallback(DeleteCallback callback) {
        this.callback = callback;
    }

    public interface DeleteCallback {
        void deleteConfirmed(String fileUuid);
    }
}
