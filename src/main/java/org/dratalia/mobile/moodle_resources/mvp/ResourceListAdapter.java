/*
 * Turns the children of one folder ResourceFile into RecyclerView rows. An ItemDelegate chooses
 * the layout, creates holders and binds its own extra view. The adapter then binds the name, date,
 * type icon and the local or download mark that both layouts share. Each row view carries its
 * resource as a tag, and the adapter is that view's click and long-click listener, forwarding both
 * to a ResourceActionListener. Whether a file exists on disk is cached per UUID, and a click or
 * clearCaches drops that cache.
 */
package org.dratalia.mobile.moodle_resources.mvp;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import org.dratalia.mobile.moodle_resources.R;
import org.dratalia.mobile.moodle_resources.UtilMoodleResources;
import org.dratalia.mobile.moodle_resources.model.ResourceFile;
import org.dratalia.mobile.sigmacore.tools.UtilFormat;

class ResourceListAdapter
        extends RecyclerView.Adapter
        implements View.OnClickListener, View.OnLongClickListener {

    /**
     * These four icons are built once, and the same drawable instances are set on every row that
     * uses them.
     */
    private final Drawable closedFolderIcon;
    private final Drawable openFolderIcon;
    private final Drawable fileIcon;
    private final Drawable linkIcon;

    private final Drawable downloadIcon;
    private final Drawable localIcon;
    /**
     * These UUID sets cache disk checks for files known to be stored or absent. A UUID is added to
     * one set only after missing from both, and it is removed from both together, so it is never
     * in both sets.
     */
    private final Set<String> localUuids;
    private final Set<String> missingUuids;

    private ResourceFile folder;
    private ResourceActionListener listener;
    private final ItemDelegate delegate;

    interface ItemDelegate {
        ResourceViewHolder createHolder(@NonNull LayoutInflater inflater,
                                        @LayoutRes int layout,
                                        ViewGroup parent);

        void bindHolder(@NonNull ResourceViewHolder holder, @NonNull ResourceFile resource);

        @LayoutRes
        int getLayout(int position);

        void onResourceClicked(ResourceFile resource);
    }

    interface ResourceActionListener {
        void onResourceSelected(@NonNull ResourceFile resource);
        void onResourceDelete(ResourceFile resource, View v);
    }

    ResourceListAdapter(@NonNull ItemDelegate delegate, @NonNull Context context) {
        closedFolderIcon = DrawableCompat.wrap(ContextCompat.getDrawable(context, R.drawable.ic_folder_black_48dp));
        openFolderIcon = DrawableCompat.wrap(ContextCompat.getDrawable(context, R.drawable.ic_folder_open_black_48dp));
        fileIcon = DrawableCompat.wrap(ContextCompat.getDrawable(context, R.drawable.ic_insert_drive_file_black_48dp));
        linkIcon = DrawableCompat.wrap(ContextCompat.getDrawable(context, R.drawable.ic_link_black_48dp));
        localUuids = new HashSet<>();
        missingUuids = new HashSet<>();

        // mutate() gives this drawable its own state, so the accent tint does not reach other
        // drawables loaded from the same resource.
        downloadIcon = DrawableCompat.wrap(ContextCompat.getDrawable(context, R.drawable.ic_cloud_download_black_24dp)).mutate();
        DrawableCompat.setTint(downloadIcon, ContextCompat.getColor(context, R.color.colorAccent));
        localIcon = DrawableCompat.wrap(ContextCompat.getDrawable(context, R.drawable.ic_sd_storage_black_24dp)).mutate();
        DrawableCompat.setTint(localIcon, ContextCompat.getColor(context, R.color.colorPrimaryDark));

        this.delegate = delegate;
        // Stable ids come from getItemId, which lets RecyclerView match rows to resources when
        // setFolder calls notifyDataSetChanged.
        this.setHasStableIds(true);
    }

    public ResourceViewHolder createHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        ResourceViewHolder holder = delegate.createHolder(inflater, viewType, parent);
        // Listeners are attached once per created holder, not on each bind. The resource comes
        // from the view tag that bindViewHolder sets.
        holder.itemView.setOnClickListener(this);
        holder.itemView.setOnLongClickListener(this);
        return holder;
    }

    void clearCaches() {
        // Every file is checked on disk again at its next bind. Rows already on screen keep their
        // marks until they are rebound.
        localUuids.clear();
        missingUuids.clear();
    }

    void setFolder(ResourceFile resourceFile) {
        this.folder = resourceFile;
        // The whole list is replaced, so every visible row is rebound against the new folder's
        // children.
        this.notifyDataSetChanged();
    }

    void setListener(ResourceActionListener resourceListener) {
        listener = resourceListener;
    }

    public void bindViewHolder(ResourceViewHolder holder, int position) {
        // setFolder must have supplied a folder with children before any bind, because position
        // indexes that child list directly.
        ResourceFile resource = folder.getChild().get(position);
        delegate.bindHolder(holder, resource);

        holder.nameView.setText(resource.getName());
        if (resource.getDate() != null) {
            String dateString = UtilFormat.toDDMMYYYYString(resource.getDate(), holder.itemView.getContext(), true);
            holder.dateView.setText(dateString);
            holder.dateView.setVisibility(View.VISIBLE);
        }else{
            holder.dateView.setVisibility(View.GONE);
        }

        Drawable icon;
        if (resource.getType() == ResourceFile.TYPE_FILE) {
            holder.localMarkView.setVisibility(View.VISIBLE);
            boolean isLocal;
            if (localUuids.contains(resource.getUUID())) {
                isLocal = true;
            }else if (missingUuids.contains(resource.getUUID())){
                isLocal = false;
            }else{
                // A file in neither set costs one disk check on its first bind, and the result is
                // cached for later binds.
                File localFile = UtilMoodleResources.asFile(resource);
                isLocal = localFile.exists();
                if (isLocal) {
                    localUuids.add(resource.getUUID());
                }else {
                    missingUuids.add(resource.getUUID());
                }
            }
            holder.localMarkView.setImageDrawable(isLocal ? localIcon : downloadIcon);
            // Only files stored on disk accept a long press, so onResourceDelete is reached only
            // for rows that have something local to delete.
            holder.itemView.setLongClickable(isLocal);
            // The file icon is a fresh mutated drawable on each bind, so the per-resource tint
            // applied below colours only this row.
            icon = DrawableCompat.wrap(ContextCompat.getDrawable(holder.itemView.getContext(), R.drawable.ic_insert_drive_file_black_48dp)).mutate();
        }else {
            holder.itemView.setLongClickable(false);
            holder.localMarkView.setVisibility(View.GONE);
            switch (resource.getType()) {
                case ResourceFile.TYPE_FOLDER:
                    // A folder with no children gets the open icon, for example an empty course
                    // section, and one with children gets the closed icon.
                    icon = resource.getChild().isEmpty() ? openFolderIcon : closedFolderIcon;
                    break;
                case ResourceFile.TYPE_LINK:
                    icon = linkIcon;
                    break;
                default:
                    icon = fileIcon;
            }
        }
        holder.iconView.setImageDrawable(icon);
        DrawableCompat.setTint(icon, UtilMoodleResources.colorForType(holder.itemView.getContext(), resource));
        // onClick and onLongClick read this tag to find the resource behind the row.
        holder.itemView.setTag(resource);
    }

    @Override
    public int getItemCount() {
        // A missing folder or a null child list both give an empty list.
        return folder == null
                || folder.getChild() == null ? 0 : folder.getChild().size();
    }

    @Override
    public long getItemId(int position) {
        // The id is the hash of the child's UUID, so a resource keeps the same id when the folder
        // is set again.
        return folder.getChild().get(position).getUUID().hashCode();
    }

    @Override
    public int getItemViewType(int position) {
        return delegate.getLayout(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((ResourceViewHolder)holder, position);
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            ResourceFile resource = (ResourceFile) v.getTag();
            // Dropping the cached state makes the next bind check the disk again, which picks up a
            // file that this click downloads.
            localUuids.remove(resource.getUUID());
            missingUuids.remove(resource.getUUID());
            listener.onResourceSelected(resource);
            // The action listener runs before the delegate hears of the click.
            delegate.onResourceClicked(resource);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, @LayoutRes int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public boolean onLongClick(View v) {
        if (listener != null) {
            ResourceFile resource = (ResourceFile) v.getTag();
            listener.onResourceDelete(resource, v);
        }
        // The long press is consumed even when no listener is set.
        return true;
    }

    /**
     * These shared views are looked up by id, so both the grid layout and the list layout must
     * contain all four ids.
     */
    static class ResourceViewHolder extends RecyclerView.ViewHolder {

        final TextView nameView;
        final TextView dateView;
        final ImageView iconView;
        final ImageView localMarkView;

        ResourceViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.resource_row_filename);
            iconView = itemView.findViewById(R.id.resource_row_image);
            dateView = itemView.findViewById(R.id.resource_row_date);
            localMarkView = itemView.findViewById(R.id.local_mark);
        }
    }
}
