/*
 * Shows a simple alert dialog. Its title, message, cancelability and optional dismiss button are
 * passed through the fragment's arguments bundle, so they are read again when the dialog is
 * recreated.
 */
package org.dratalia.mobile.perfil;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

public class AlertFragment extends DialogFragment {

  private static final String ARG_DISMISS_TEXT = "dismiss-text";
  private static final String ARG_TITLE = "title";
  private static final String ARG_MESSAGE = "message";
  private static final String ARG_DISMISSABLE = "dismiss";

  /**
   * A null dismiss text is not stored, which leaves the dialog without a button.
   */
  public static AlertFragment getInstance(boolean dismissable,
                                          String title,
                                          String msg,
                                          String dismissText) {
    Bundle args = new Bundle();
    args.putBoolean(ARG_DISMISSABLE, dismissable);
    args.putString(ARG_TITLE, title);
    args.putString(ARG_MESSAGE, msg);
    if (dismissText != null) {
      args.putString(ARG_DISMISS_TEXT, dismissText);
    }
    AlertFragment fragment = new AlertFragment();
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public @NonNull Dialog onCreateDialog(Bundle savedInstanceState) {

    Bundle args = getArguments();
    // Defaults to dismissable if the flag is absent from the arguments.
    boolean dismissable = args.getBoolean(ARG_DISMISSABLE, true);
    String dismissText = args.getString(ARG_DISMISS_TEXT);

    // When false, pressing back or touching outside the dialog does not close it.
    setCancelable(dismissable);

    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
    builder.setTitle(args.getString(ARG_TITLE));
    builder.setMessage(args.getString(ARG_MESSAGE));
    // A dialog that is not dismissable gets no button at all, so nothing in the dialog itself can
    // close it. A blank text such as "  " also gives no button.
    if (dismissable && dismissText != null && !dismissText.trim().isEmpty()) {
      builder.setPositiveButton(dismissText, new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
          dialogInterface.dismiss();
        }
      });
    }

    return builder.create();
  }
}
