/*
 * Shows a dialog with an input prefilled with a comment's text and returns the edited text through
 * EditCallback. The comment travels in the fragment arguments under "original". The callback has
 * to be set with setCallback before a button is pressed.
 */
package org.dratalia.mobile.pizarra.conversacion.view;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import org.apache.commons.lang3.StringEscapeUtils;
import org.dratalia.mobile.pizarra.R;
import org.dratalia.mobile.pizarra.entity.Comentario;

public class EditComentarioDialog extends DialogFragment {
    private EditCallback callback;
    private EditText input;

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(getContext());
        // Get the argument
        final Comentario original = (Comentario) getArguments().getSerializable
                ("original");
        // Arguments without "original" fail here instead of later, when the dialog is used.
        if (original == null) {
            throw new NullPointerException("original message may not be null");
        }
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout
                .edit_msg, null);
        mBuilder.setView(contentView);
        // The layout edit_msg must contain an EditText with the id edit_input.
        input = contentView.findViewById(R.id.edit_input);
        // Set the text
        input.setText(StringEscapeUtils.unescapeJava(original.getTexto()));
        mBuilder.setTitle(R.string.edit_title);
        mBuilder.setPositiveButton(android.R.string.ok, new DialogInterface
                .OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The callback receives the input text exactly as it is; blank text is rejected by
                // the receiver.
                callback.onAcceptEdit(original, input.getText().toString());
            }
        });
        mBuilder.setNegativeButton(android.R.string.cancel, new
                DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onCancelEdit();
                    }
                });
        // No setCancelable(false) call is made here, so dismissing with back or an outside touch
        // calls neither callback method.
        return mBuilder.create();
    }

    public void setCallback(EditCallback callback) {
        this.callback = callback;
    }

    /**
     * The comment is stored under "original", the key onCreateDialog reads back.
     */
    public static EditComentarioDialog getInstance(Comentario item) {
        EditComentarioDialog instance = new EditComentarioDialog();
        Bundle args = new Bundle();
        args.putSerializable("original", item);
        instance.setArguments(args);
        return instance;
    }

    public interface EditCallback {
        void onAcceptEdit(Comentario original, String text);

        void onCancelEdit();
    }
}
