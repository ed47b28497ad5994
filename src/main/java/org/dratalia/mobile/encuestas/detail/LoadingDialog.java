/*
 * Modal progress dialog: an AlertDialog with a progress layout and a title resource, wrapped in a
 * DialogFragment; setCancelable(false) keeps back presses and outside taps from dismissing it, so
 * only code can close it.
 */
package org.dratalia.mobile.encuestas.detail;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;

import org.dratalia.mobile.encuestas.R;

public class LoadingDialog extends DialogFragment {

    public LoadingDialog() {}

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A null root is passed because the AlertDialog supplies the parent; layout params on the
        // XML root are therefore not applied.
        View v = LayoutInflater.from(getContext()).inflate(R.layout.progress_dialog, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext())
                .setView(v)
                .setTitle(R.string.enviando_encuesta);
        setCancelable(false);
        return builder.create();
    }

}
