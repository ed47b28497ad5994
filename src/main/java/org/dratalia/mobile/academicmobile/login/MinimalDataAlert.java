package org.dratalia.mobile.academicmobile.login;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import org.dratalia.mobile.academicmobile.R;
import org.dratalia.mobile.sigmacore.model.server.MinimalVersionData;

/**
 * Tells the user that the server asks for a newer version of the app. The update button opens the
 * store page of the application; unless the version is blocked ({@link MinimalVersionData#TYPE_BLOCK})
 * a continue button lets the user go on, through the {@link Callback} of the host activity.
 */
public class MinimalDataAlert extends DialogFragment {
	/**
	 * The application id from the version data is appended to this prefix to form the store link.
	 */
	private static final String MARKET_URI_BASE = "market://details?id=";

	/**
	 * Implemented by the activity that shows the alert.
	 */
	public interface Callback {
		void continueWithoutUpdate();
	}

	/**
	 * Everything the dialog shows goes into the arguments, so a dialog rebuilt by the fragment
	 * manager reads the same values. The title is resolved here with the caller's context.
	 */
	public static MinimalDataAlert getInstance(MinimalVersionData data, Context context) {
		Bundle arguments = new Bundle();
		arguments.putString("title", context.getString(R.string.min_version_title));
		arguments.putString("message", data.getMessage());
		arguments.putString("application", data.getApplicationId());
		// Only TYPE_BLOCK blocks; any other type gets the continue button.
		arguments.putBoolean("blocking", data.getType() == MinimalVersionData.TYPE_BLOCK);
		MinimalDataAlert alert = new MinimalDataAlert();
		alert.setArguments(arguments);
		return alert;
	}

	@Override
	@NonNull
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final Bundle arguments = getArguments();
		final boolean blocking = arguments.getBoolean("blocking");
		// A blocked version can only be updated: no continue button, and back does not close it.
		setCancelable(!blocking);

		AlertDialog.Builder builder = new AlertDialog.Builder(getContext())
				.setTitle(arguments.getString("title"))
				.setMessage(arguments.getString("message"))
				.setPositiveButton(R.string.min_version_update, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						openStore(arguments.getString("application"));
					}
				});
		if (!blocking) {
			// The host activity must implement Callback, or this click fails on the cast.
			builder.setNegativeButton(R.string.min_version_continue, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					((Callback) getActivity()).continueWithoutUpdate();
				}
			});
		}
		return builder.create();
	}

	private void openStore(String applicationId) {
		try {
			// Leaves the app for the store; the dialog itself does not decide whether the user may
			// go on.
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(MARKET_URI_BASE + applicationId)));
		} catch (ActivityNotFoundException e) {
			// No app handles market links on this device: a short toast instead of a crash.
			Toast.makeText(getContext(), R.string.no_activity_error, Toast.LENGTH_SHORT).show();
		}
	}
}
