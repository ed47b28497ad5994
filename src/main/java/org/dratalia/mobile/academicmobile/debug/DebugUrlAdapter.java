/*
 * Shows TargetDebugInfo items in spinner rows, with each item's URL and name. The closed view and
 * the drop-down both use one row builder, which reuses recycled rows through a holder.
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

public class DebugUrlAdapter extends ArrayAdapter<TargetDebugInfo> {

	public DebugUrlAdapter(Context context, List<TargetDebugInfo> objects) {
		super(context, R.layout.row_spinner_url, objects);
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
	private View buildView(TargetDebugInfo item, View convertView, ViewGroup parent, boolean clearText) {
		DropDownViewHolder holder;
		// A layout is chosen only when no recycled row is given: the closed view inflates
		// row_spinner_url and the drop-down inflates row_spinner_url_clear.
		if (convertView == null) {
			holder = new DropDownViewHolder();
			convertView = LayoutInflater.from(parent.getContext()).inflate(
					clearText ? R.layout.row_spinner_url : R.layout.row_spinner_url_clear, parent, false);
			holder.url = convertView.findViewById(R.id.url);
			holder.tag = convertView.findViewById(R.id.alias);
			convertView.setTag(holder);
		}

		holder = (DropDownViewHolder) convertView.getTag();
		// A null item sets both text views to empty, so a reused row shows no leftover text.
		holder.url.setText(item != null ? item.getUrl() : null);
		holder.tag.setText(item != null ? item.getName() : null);
		return convertView;
	}

	private class DropDownViewHolder {
		TextView url;
		TextView tag;
	}

}
