/*
 * Asks the user to confirm deleting a teacher survey, built from an EncuestaCabecera passed in the
 * fragment arguments. The positive button hands that header to the Callback and then dismisses;
 * the negative button only dismisses. The callback lives in a plain field and is cleared on
 * dismiss, so the owner has to set it again whenever the dialog is shown or restored.
 */
package org.dratalia.mobile.encuestas.main;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import org.dratalia.mobile.encuestas.R;
import org.dratalia.mobile.encuestas.model.EncuestaCabecera;

public class DeleteDialog extends DialogFragment {

    private Callback callback;

    /**
     * The header goes into the arguments Bundle, which is kept when the fragment is recreated; the
     * callback field is not.
     */
    public static DeleteDialog getInstance(EncuestaCabecera cabecera) {
        Bundle args = new Bundle();
        args.putSerializable("cabecera", cabecera);
        DeleteDialog dialog = new DeleteDialog();
        dialog.setArguments(args);
        return dialog;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final EncuestaCabecera cabecera = (EncuestaCabecera) getArguments().getSerializable("cabecera");
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        // Without a header, the builder gets no title, message or buttons.
        if (cabecera != null)
            builder.setTitle(R.string.encuestas_delete_profesor)
                    .setMessage(getString(R.string.encuestas_delete_message,
                            cabecera.getTitulo(), cabecera.getSubtitulo1(), cabecera.getSubtitulo2()))
                    .setIcon(R.drawable.ic_block_black_36dp)
                    .setPositiveButton(R.string.encuestas_do_delete, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The callback is null if nobody set it again after recreation;
                            // confirming then only dismisses.
                            if (callback != null) callback.confirmed(cabecera);
                            dismiss();
                        }
                    })
                    .setNegativeButton(R.string.encuestas_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dismiss();
                        }
                    });
        return builder.create();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The callback is dropped on every dismiss, whichever button closed the dialog.
        callback = null;
        super.onDismiss(dialog);
    }

    public interface Callback {
        void confirmed(EncuestaCabecera cabecera);
    }

}
