/*
 * Gives the resource list its row look: a single row layout for every position, holders inflated
 * from it, and a size label filled per row. The adapter binds the shared name, date, icon and
 * storage mark after this delegate's bindHolder returns.
 */
package org.dratalia.mobile.moodle_resources.mvp;

import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.dratalia.mobile.moodle_resources.R;
import org.dratalia.mobile.moodle_resources.model.ResourceFile;
import org.dratalia.mobile.sigmacore.tools.UtilFormat;

class ListItemDelegate implements ResourceListAdapter.ItemDelegate {

    /**
     * The layout id doubles as the adapter's view type, which is handed back as the layout
     * argument of createHolder.
     */
    private static final @LayoutRes int layoutId = R.layout.moodle_resource_list_item;

    @Override
    public int getLayout(int position) {
        return layoutId;
    }

    @NonNull
    @Override
    public ResourceListAdapter.ResourceViewHolder createHolder(@NonNull LayoutInflater inflater,
                                                                 int layout,
                                                                 ViewGroup parent) {
        View view = inflater.inflate(layout, parent, false);
        return new ListViewHolder(view);
    }

    @Override
    public void onResourceClicked(ResourceFile resource) {
    }

    @Override
    public void bindHolder(@NonNull ResourceListAdapter.ResourceViewHolder holder, @NonNull ResourceFile resource) {
        // Holders reach this method only from this delegate's createHolder, so the cast to
        // ListViewHolder holds.
        ListViewHolder listHolder = (ListViewHolder) holder;
        Long size = resource.getSize();
        // Starting from an empty string clears a size left on a recycled row. Folders, links and
        // files whose size is null all end up showing an empty label.
        String sizeText = "";
        // only files show a size
        if (resource.getType() == ResourceFile.TYPE_FILE && size != null) {
            // The size is formatted with the row's own context before it is shown.
            sizeText = UtilFormat.sizeAsHumanReadable(holder.itemView.getContext(), size);
        }
        listHolder.sizeView.setText(sizeText);
    }

    private static class ListViewHolder extends ResourceListAdapter.ResourceViewHolder {

        final TextView sizeView;

        ListViewHolder(View itemView) {
            super(itemView);
            sizeView = itemView.findViewById(R.id.resource_row_size);
        }
    }
}
