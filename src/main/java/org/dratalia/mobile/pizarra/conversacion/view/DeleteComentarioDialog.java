/*
 * Asks the user to confirm deleting a comment and reports the choice through DeleteCallback. The
 * comment travels in the fragment arguments. The callback is stored in a field and has to be set
 * with setCallback before either button is pressed.
 */
package org.dratalia.mobile.pizarra.conversacion.view;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import org.dratalia.mobile.pizarra.R;
import org.dratalia.mobile.pizarra.entity.Comentario;

public class DeleteComentarioDialog extends DialogFragment {
    private DeleteCallback mCallback;

    public interface DeleteCallback {
        void onDeleteConfirm(Comentario comentario);

        void onDeleteCancel();
    }

    /**
     * The comment is stored as a Serializable under "item", the key onCreateDialog reads back.
     */
    public static DeleteComentarioDialog getInstance(Comentario comentario) {
        // Set argument
        Bundle args = new Bundle();
        args.putSerializable("item", comentario);
        // Create
        DeleteComentarioDialog instance = new DeleteComentarioDialog();
        instance.setArguments(args);
        return instance;
    }

    public void setCallback(DeleteCallback mCallback) {
        this.mCallback = mCallback;
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        final Comentario mComentario =
                (Comentario) getArguments().getSerializable("item");
        // Arguments without "item" fail here instead of when a button is clicked.
        if (mComentario == null) {
            throw new NullPointerException("message may not be null");
        }

        AlertDialog.Builder mBuilder = new AlertDialog.Builder(getContext());
        mBuilder
                .setTitle(R.string.delete_msg_confirm)
                .setMessage(mComentario.isPrimerComentario() ? R.string
                        .delete_primer_comentario_body : R.string
                        .delete_msg_body)
                .setPositiveButton(android.R.string.ok, new DialogInterface
                        .OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mCallback.onDeleteConfirm(mComentario);
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface
                        .OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mCallback.onDeleteCancel();
                    }
                });
        // Back and outside touches cannot dismiss the dialog, so it closes only through a button,
        // and each button calls one callback method.
        setCancelable(false);
        return mBuilder.create();
    }
}
