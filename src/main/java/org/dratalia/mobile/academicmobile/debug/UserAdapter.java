/*
 * Shows LoginUserDebug entries in spinner rows, with each row giving the user ID and description.
 * The closed view and the drop-down share one builder, which reuses recycled rows through a
 * holder.
 */
package org.dratalia.mobile.academicmobile.debug;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import org.dratalia.mobile.academicmobile.R;

public class UserAdapter extends ArrayAdapter<LoginUserDebug> {

	public UserAdapter(Context context, List<LoginUserDebug> objects) {
		super(context, R.layout.row_spinner_user_debug, objects);
	}

	@Override
	@NonNull
	public View getView(int position, View convertView, @NonNull ViewGroup parent) {
		return buildView(getItem(position), convertView, parent, true);
	}

	@Override
	public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
		return buildView(getItem(position), convertView, parent, false);
	}

	@NonNull
	private View buildView(LoginUserDebug item, View convertView, ViewGroup parent, boolean clearText) {
		DropDownViewHolder holder;
		// A row is inflated only when no recycled one is given, and always from
		// row_spinner_user_debug_clear. Its two text views are cached in a holder stored as the
		// view's tag.
		if (convertView == null) {
			holder = new DropDownViewHolder();
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_spinner_user_debug_clear, parent, false);
			holder.userId = convertView.findViewById(R.id.debug_userid);
			holder.description = convertView.findViewById(R.id.debug_description);
			convertView.setTag(holder);
		}

		holder = (DropDownViewHolder) convertView.getTag();
		// A null item clears both fields, so a reused row shows no stale user.
		holder.userId.setText(item != null ? item.getUserId() : null);
		holder.description.setText(item != null ? item.getDescription() : null);
		return convertView;
	}

	/**
	 * Keeps the row's text views so that binding a reused row skips the findViewById lookups.
	 */
	private class DropDownViewHolder {
		TextView userId;
		TextView description;
	}

}
