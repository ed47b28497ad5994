/*
 * Binds each news entry of a paged list into one row layout and turns a row tap into a callback
 * carrying that entry. The base InfiniteScrollAdapter gets the DataLoader and threshold, and
 * setData replaces the whole list and redraws it. Each row keeps its holder as the view tag, so
 * the single click listener shared by all rows can find the tapped position.
 */
package org.dratalia.mobile.rss;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.List;

import org.dratalia.mobile.rss.model.RssNew;
import org.dratalia.mobile.sigmacore.tools.InfiniteScrollAdapter;
import org.dratalia.mobile.sigmacore.tools.UtilFormat;

/**
 * Paged list adapter for the news: title, date, text and the image when the entry has one.
 */
class RssAdapter extends InfiniteScrollAdapter<RssNew, RssAdapter.ViewHolder> implements View.OnClickListener {

    /**
     * The layout id also serves as the view type; getViewType returns it for every row, so there
     * is one row kind.
     */
    private static final int RSS_ROW = R.layout.rss_row;
    private ClickCallback clickCallback;

    /**
     * The threshold goes to the base adapter unchanged; the news fragment passes 5.
     */
    RssAdapter(DataLoader dataLoader, int threshold) {
        super(dataLoader, threshold);
    }

    @Override
    protected void bind(ViewHolder holder, int position, RssNew data) {
        // The holder is stored as the tag so the click can get the row back from the view.
        holder.itemView.setTag(holder);
        // Title and description hold HTML and go through htmlToSpanned; a null value clears the
        // view's text instead of being converted.
        holder.title.setText(data.getTitle() == null ? null : UtilFormat.htmlToSpanned(data.getTitle()));
        holder.date.setText(data.getPubDate());
        holder.description.setText(data.getDescription() == null ? null : UtilFormat.htmlToSpanned(data.getDescription()));
        // Rows are recycled, so visibility is set on both branches; otherwise a row without an
        // image could keep the previous entry's picture.
        if (TextUtils.isEmpty(data.getImageUrl())) {
            holder.image.setVisibility(View.GONE);
        } else {
            holder.image.setVisibility(View.VISIBLE);
            // The placeholder shows while the image loads and stays if the load fails.
            Picasso.with(holder.image.getContext())
                    .load(data.getImageUrl())
                    .placeholder(R.drawable.rss_image_placeholder)
                    .error(R.drawable.rss_image_placeholder)
                    .into(holder.image);
        }
    }

    @Override
    protected int getViewType(int position, RssNew data) {
        return RSS_ROW;
    }

    @Override
    protected ViewHolder getViewHolder(int viewType, View view) {
        // The adapter itself listens to the clicks of every row it creates.
        view.setOnClickListener(this);
        return new ViewHolder(view);
    }

    /**
     * The list is kept by reference, not copied.
     */
    public void setData(List<RssNew> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        int position = ((ViewHolder) v.getTag()).getAdapterPosition();
        // NO_POSITION (-1) while the layout changes: the click is ignored.
        if (clickCallback != null && position > -1 && position < data.size()) {
            clickCallback.onClick(data.get(position));
        }
    }

    void setClickCallback(ClickCallback clickCallback) {
        this.clickCallback = clickCallback;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        final TextView title;
        final TextView date;
        final TextView description;
        final ImageView image;

        ViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.rss_row_title);
            date = itemView.findViewById(R.id.rss_row_date);
            description = itemView.findViewById(R.id.rss_row_description);
            image = itemView.findViewById(R.id.rss_row_image);
        }
    }

    /**
     * Gets the entry of a tapped row; taps are dropped while no callback is set.
     */
    interface ClickCallback {
        void onClick(RssNew item);
    }
}
