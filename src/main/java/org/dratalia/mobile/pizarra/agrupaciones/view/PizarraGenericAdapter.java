package org.dratalia.mobile.pizarra.agrupaciones.view;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Base list adapter: the row layout comes from getItemViewType, and each row view's tag holds its
 * holder so click handlers can find the position.
 */
public abstract class PizarraGenericAdapter<ItemType, ViewHolderType extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<ViewHolderType>
        implements View.OnClickListener, View.OnLongClickListener {

    protected List<ItemType> data;
    private Callback<ItemType> mCallback;
    protected SelectionDelegate<ItemType> selectionDelegate;

    public interface Callback<ItemType> {
        void onListItemSelected(View view, int position, ItemType item);
    }

    public interface SelectionDelegate<E> {

        void onItemLongSelected(E item, int position);

        boolean isSelecting();

        boolean isItemSelectable(E item, int position);

        boolean isItemSelected(E item, int position);

    }

    public void setSelectionDelegate(SelectionDelegate<ItemType> selectionDelegate) {
        this.selectionDelegate = selectionDelegate;
    }

    @Override
    public boolean onLongClick(View view) {
        // Needs onBindViewHolder to have set the tag, and a selection delegate to be set;
        // long-click listeners are not attached here.
        RecyclerView.ViewHolder holder = (RecyclerView.ViewHolder) view.getTag();
        ItemType item = data.get(holder.getAdapterPosition());
        selectionDelegate.onItemLongSelected(item, holder.getAdapterPosition());
        return true;
    }

    @Override
    public ViewHolderType onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
        // One adapter-wide listener serves every row; the row is found through the view tag.
        v.setOnClickListener(this);
        return getHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolderType holder, int position) {
        // The tag is set on each bind so a recycled view always points to its current holder.
        holder.itemView.setTag(holder);
        bindHolder(holder, position, data.get(position));
    }

    public abstract ViewHolderType getHolder(View v);

    public abstract void bindHolder(ViewHolderType holder, int position, ItemType item);

    /**
     * The view type is used as the layout resource to inflate for the row.
     */
    @Override
    public abstract int getItemViewType(int position);

    @Override
    public int getItemCount() {
        // Null data counts as an empty list.
        return data != null ? data.size() : 0;
    }

    @Override
    public void onClick(View view) {
        if (mCallback != null) {
            int pos = ((RecyclerView.ViewHolder) view.getTag()).getAdapterPosition();
            // A position of -1 means the row is being removed or the data changed before layout,
            // so the click is dropped.
            if (pos >= 0) {
                mCallback.onListItemSelected(view, pos, data.get(pos));
            }
        }
    }

    public void setCallback(Callback<ItemType> mCallback) {
        this.mCallback = mCallback;
    }


    /**
     * The list is kept by reference, not copied; changes to it need another setData or a notify
     * call.
     */
    public void setData(List<ItemType> data) {
        this.data = data;
        notifyDataSetChanged();
    }
}
