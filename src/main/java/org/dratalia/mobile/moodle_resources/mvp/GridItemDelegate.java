/*
 * Gives the resource list its grid look. Every position maps to one grid layout, and holders are
 * inflated from that layout. Binding fills only the extension label, and the adapter fills the
 * shared name, date, icon and storage-mark views after the delegate returns.
 */
package org.dratalia.mobile.moodle_resources.mvp;

import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.dratalia.mobile.moodle_resources.R;
import org.dratalia.mobile.moodle_resources.UtilMoodleResources;
import org.dratalia.mobile.moodle_resources.model.ResourceFile;

class GridItemDelegate implements ResourceListAdapter.ItemDelegate {

    /**
     * This single layout id is also the view type the adapter passes back into createHolder, so
     * all grid cells share one recycled view pool.
     */
    private static final @LayoutRes int layoutId = R.layout.moodle_resource_grid_item;

    @Override
    public int getLayout(int position) {
        return layoutId;
    }

    @Override
    @NonNull
    public ResourceListAdapter.ResourceViewHolder createHolder(@NonNull LayoutInflater inflater,
                                                                 @LayoutRes int layout,
                                                                 ViewGroup parent) {
        // Passing the parent lets the XML layout params apply, and attachToRoot is false because
        // RecyclerView attaches the view itself.
        View view = inflater.inflate(layout, parent, false);
        return new GridViewHolder(view);
    }

    @Override
    public void onResourceClicked(ResourceFile resource) {
    }

    @Override
    public void bindHolder(@NonNull ResourceListAdapter.ResourceViewHolder holder,
                           @NonNull ResourceFile resource) {
        // The adapter builds every holder through this delegate's createHolder, so the holder it
        // hands back here is always a GridViewHolder.
        GridViewHolder gridHolder = (GridViewHolder) holder;
        // only files show an extension
        if (resource.getType() == ResourceFile.TYPE_FILE) {
            gridHolder.extensionView.setVisibility(View.VISIBLE);
            gridHolder.extensionView.setText(UtilMoodleResources.getFileExtension(resource.getName()));
        }else {
            // Hiding the label on recycled cells clears an extension left over from a file the
            // cell showed earlier.
            gridHolder.extensionView.setVisibility(View.GONE);
        }
    }

    private static class GridViewHolder extends ResourceListAdapter.ResourceViewHolder {

        final TextView extensionView;

        GridViewHolder(View itemView) {
            super(itemView);
            extensionView = itemView.findViewById(R.id.row_moodle_resources_extension);
        }
    }
}
