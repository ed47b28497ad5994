package org.dratalia.mobile.sigmacore.tools;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

/**
 * Utility fragment class to present an {@link AlertDialog}
 *
 * @see #getInstance(boolean, String, String, String)
 */
public class AlertFragment extends DialogFragment {
  /**
   * Creates a {@code AlertFragment} instance according to the specified parameters
   *
   * @param cancelable   indicates whether the fragment can be cancelable or not
   * @param dialogTitle  the title
   * @param dialogText   the text
   * @param dismissText  the text to be used for the cancellation button. Only used when cancelable == {@code true}
   * @throws IllegalArgumentException if {@code cancelable == true} and {@code dismissText == null}
   */
  public static AlertFragment getInstance(
      boolean cancelable,
      String dialogTitle,
      String dialogText,
      String dismissText) {
    // The check runs before any Bundle is built, so a cancelable dialog without dismiss text is
    // never created.
    if (cancelable && dismissText == null)
      throw new IllegalArgumentException("Cancelable dialogs need a dismiss text");
    Bundle arguments = new Bundle();
    arguments.putBoolean("dismiss", cancelable);
    arguments.putString("title", dialogTitle);
    arguments.putString("message", dialogText);
    // The key is left out when there is no text, so "dismiss-text" reads back as null.
    if (dismissText != null)
      arguments.putString("dismiss-text", dismissText);
    AlertFragment fragment = new AlertFragment();
    fragment.setArguments(arguments);
    return fragment;
  }

  @Override
  @NonNull
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    Bundle arguments = getArguments();
    // The default of true applies only when the arguments carry no "dismiss" entry; instances
    // built by getInstance always set it.
    final boolean cancelable = arguments.getBoolean("dismiss", true);
    String dismissText = arguments.getString("dismiss-text");
    // This is applied on the fragment rather than the dialog, because DialogFragment overrides the
    // dialog's own cancelable flag.
    setCancelable(cancelable);

    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
    dialogBuilder.setTitle(arguments.getString("title"));
    dialogBuilder.setMessage(arguments.getString("message"));
    // A non-cancelable dialog gets no button, so it stays visible until the code dismisses the
    // fragment.
    if (cancelable) {
      dialogBuilder.setPositiveButton(dismissText, new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          dialog.dismiss();
        }
      });
    }
    return dialogBuilder.create();
  }
}
