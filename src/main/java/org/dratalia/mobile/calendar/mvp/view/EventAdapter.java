/*
 * Shows calendar events as cards in a RecyclerView. Each event picks a row layout by whether it
 * lasts the full day, and timed rows also show start and end times. Binding has three looks:
 * holidays in a fixed colour with only the title, type 1 with its own body text, and other types
 * with a body built by UtilCalendar. The last two are coloured from a palette indexed by type.
 * Taps and long presses on a row pass the bound event to the callback.
 */
package org.dratalia.mobile.calendar.mvp.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import org.dratalia.mobile.calendar.R;
import org.dratalia.mobile.calendar.UtilCalendar;
import org.dratalia.mobile.calendar.mvp.model.CalendarModuleEvent;
import org.dratalia.mobile.sigmacore.tools.UtilFormat;

class EventAdapter extends RecyclerView.Adapter<EventAdapter.BasicEventHolder>
        implements View.OnLongClickListener, View.OnClickListener {
    /**
     * The view type values are the row layout ids, so onCreateViewHolder can inflate viewType
     * directly; full-day events use the second layout.
     */
    private static final int VIEW_TYPE_EVENT = R.layout.row_event;
    private static final int VIEW_TYPE_FULL_DAY_EVENT = R.layout.row_fullday_event;

    private final int[] colors;
    private final int holidayColor;

    private List<CalendarModuleEvent> data;
    private EventSelectionCallback mCallback;

    EventAdapter(Context mContext, EventSelectionCallback callback) {
        this.mCallback = callback;

        // Reads the colour palette once, and entries without a value fall back to
        // colorPrimaryDark. The TypedArray is recycled as soon as it has been read.
        TypedArray ta = mContext.getResources().obtainTypedArray(R.array.event_colors);
        final int defaultColor = ContextCompat.getColor(mContext, R.color.colorPrimaryDark);

        final int numColors = ta.length();
        colors = new int[numColors];
        for (int i = 0; i < numColors; i++) {
            colors[i] = ta.getColor(i, defaultColor);
        }
        ta.recycle();
        holidayColor = ContextCompat.getColor(mContext, R.color.calendar_holiday);
    }

    @Override
    public int getItemViewType(int position) {
        return data.get(position).isFullDay() ? VIEW_TYPE_FULL_DAY_EVENT : VIEW_TYPE_EVENT;
    }

    @Override
    public BasicEventHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
        v.setOnLongClickListener(this);
        v.setOnClickListener(this);
        // Only rows that are not full-day get a RangedEventHolder, which is why onBindViewHolder
        // casts to it only when isFullDay() is false.
        return viewType == VIEW_TYPE_FULL_DAY_EVENT ? new BasicEventHolder(v) : new RangedEventHolder(v);
    }

    @Override
    public void onBindViewHolder(BasicEventHolder holder, int position) {
        CalendarModuleEvent item = data.get(position);
        // The tag carries the item to onClick and onLongClick, which receive only the view.
        holder.itemView.setTag(item);
        holder.title.setText(item.getTitle());

        // Holidays hide subtitle and body and use the holiday colour instead of the palette.
        if (item.isHoliday()) {
            holder.subtitle.setVisibility(View.GONE);
            holder.body.setVisibility(View.GONE);
            holder.card.setCardBackgroundColor(holidayColor);
        } else if (item.getType() == 1) {
            holder.subtitle.setText(item.getSubtitle());
            holder.body.setText(item.getBody());
            holder.body.setVisibility(empty(item.getBody()) ? View.GONE : View.VISIBLE);
            holder.subtitle.setVisibility(empty(item.getSubtitle()) ? View.GONE : View.VISIBLE);
            // The palette index is the type modulo the palette size: with five colours, type 7
            // uses colors[2]. The palette must not be empty.
            holder.card.setCardBackgroundColor(colors[item.getType() % colors.length]);

            if (!item.isFullDay()) {
                bindEvent((RangedEventHolder) holder, item);
            }
        } else {
            holder.subtitle.setText(item.getSubtitle());
            String body = UtilCalendar.buildBodyEvent(item, holder.body.getContext());
            holder.body.setText(body);
            holder.body.setVisibility(empty(body) ? View.GONE : View.VISIBLE);
            holder.subtitle.setVisibility(empty(item.getSubtitle()) ? View.GONE : View.VISIBLE);
            holder.card.setCardBackgroundColor(colors[item.getType() % colors.length]);

            if (!item.isFullDay()) {
                bindEvent((RangedEventHolder) holder, item);
            }
        }
    }

    private boolean empty(String mString) {
        return mString == null || mString.trim().isEmpty();
    }

    private void bindEvent(RangedEventHolder holder, CalendarModuleEvent item) {
        Context context = holder.itemView.getContext();
        // A start time of 0 or less leaves the start text empty.
        holder.start.setText(item.getStartTime() > 0 ? UtilFormat.toHHMM(context, item.getStartTime(), true) : null);

        // The end is shown only when it is positive and differs from the start, so an event
        // starting and ending at the same time shows one time.
        boolean hasEnd = item.getStartTime() != item.getEndTime() && item.getEndTime() > 0;
        holder.end.setText(hasEnd ? UtilFormat.toHHMM(context, item.getEndTime(), true) : null);
        holder.end.setVisibility(hasEnd ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getItemCount() {
        // Before setData is called the list is null, and the adapter reports no rows.
        return data != null ? data.size() : 0;
    }

    public void setData(List<CalendarModuleEvent> data) {
        this.data = data;
        // The list is kept by reference, and every row is rebound.
        notifyDataSetChanged();
    }

    @Override
    public boolean onLongClick(View v) {
        if (mCallback != null) {
            mCallback.itemSelected((CalendarModuleEvent) v.getTag());
        }
        // Returning true consumes the long press, so the same touch does not also fire onClick.
        return true;
    }

    @Override
    public void onClick(View v) {
        if (mCallback != null) {
            mCallback.itemAlmostSelected((CalendarModuleEvent) v.getTag());
        }
    }

    private static class RangedEventHolder extends BasicEventHolder {
        final TextView start;
        final TextView end;

        RangedEventHolder(View v) {
            super(v);
            this.start = v.findViewById(R.id.event_start);
            this.end = v.findViewById(R.id.event_end);
        }
    }

    static class BasicEventHolder extends RecyclerView.ViewHolder {
        final CardView card;
        final TextView title, subtitle, body;

        BasicEventHolder(View itemView) {
            super(itemView);
            card = itemView.findViewById(R.id.container);
            title = itemView.findViewById(R.id.event_title);
            subtitle = itemView.findViewById(R.id.event_subtitle);
            body = itemView.findViewById(R.id.event_body);
        }
    }

    /**
     * A long press arrives as itemSelected and a plain tap as itemAlmostSelected, each with the
     * row's event.
     */
    interface EventSelectionCallback {
        void itemSelected(CalendarModuleEvent event);

        void itemAlmostSelected(CalendarModuleEvent event);
    }
}
