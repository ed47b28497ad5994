/*
 * Shows home widgets as cards in a grid, with visuals taken from a Decorator and card text taken
 * from each widget's HomeCard. The list arrives through setData, and spanLookup gives
 * GridLayoutManager each card's width from the widget size and maxSpan. Outside edit mode, a tap
 * on a card's content runs a ClickRowAnimator, which calls back into performClick and ends in
 * AdapterCallbacks.itemSelected. In edit mode, the resize and hide buttons and drag moves are
 * passed to the callbacks instead. The adapter never changes the list itself; whoever handles the
 * callbacks does that and notifies it.
 */
package org.dratalia.mobile.home.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.gjiazhe.scrollparallaximageview.ScrollParallaxImageView;
import com.gjiazhe.scrollparallaximageview.parallaxstyle.VerticalMovingStyle;

import java.util.List;

import org.apache.commons.lang3.StringEscapeUtils;
import org.dratalia.mobile.home.R;
import org.dratalia.mobile.home.model.HomeCard;
import org.dratalia.mobile.sigmacore.integration.Module;
import org.dratalia.mobile.sigmacore.tools.ClickRowAnimator;

/**
 * Acts as its own ClickAnimator handler, so the row animation finishes by calling performClick.
 */
public class HomeAdapter extends RecyclerView.Adapter<HomeAdapter.ViewHolder>
        implements ClickRowAnimator.ClickHandler<HomeAdapter.ViewHolder> {
    private static final String TAG = "HomeAdapter";

    private final Decorator decorator;
    /**
     * Built once, but it reads data and maxSpan each time it is called, so later changes to either
     * apply at the next layout.
     */
    private final GridLayoutManager.SpanSizeLookup spanLookup;
    /**
     * When true, content taps are ignored, the resize and hide buttons respond, and every bound
     * card shows editLayout.
     */
    private boolean editMode;

    /**
     * Null until setData is called. The same list reference goes to itemHide and itemMoved, so the
     * callback handler can change it directly.
     */
    private List<HomeWidget> data;
    private HomeAdapter.AdapterCallbacks mCallbacks;
    /**
     * Widgets sized SIZE_MATCH use this value as their span, so it has to match the grid's column
     * count (HomeFragment sets both from max_home_cols).
     */
    private int maxSpan;

    HomeAdapter(@NonNull Decorator decorator) {
        this.decorator = decorator;
        // Stable ids let RecyclerView keep views matched across notifyDataSetChanged. This depends
        // on getItemId's module IDs being distinct within data.
        setHasStableIds(true);
        editMode = false;

        spanLookup = new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Example with maxSpan 2: a widget of size 1 takes one column, and a SIZE_MATCH
                // widget gets 2 and fills the row.
                int wSize = data.get(position).getSize();
                if (wSize == HomeWidget.Configuration.SIZE_MATCH) {
                    wSize = maxSpan;
                }

                return wSize;
            }
        };
    }

    @Override
    public long getItemId(int position) {
        // The module ID serves as the item id, so two widgets for the same module would share one
        // id.
        return data.get(position).getModule().getModuleID();
    }

    void setMaxSpan(int maxColumns) {
        this.maxSpan = maxColumns;
    }

    @Override
    public HomeAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final HomeAdapter.ViewHolder holder = new ViewHolder(
                LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.home_item, parent, false));

        final View toAnimate = holder.itemView;
        // The holder is stored as the item view's tag. ClickRowAnimator receives that view and the
        // ViewHolder class, and later passes a holder back through performClick.
        toAnimate.setTag(holder);
        holder.contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // editMode is checked when the click happens, not when the holder is created,
                // because holders are reused across mode changes.
                if (!editMode && mCallbacks != null) {
                    new ClickRowAnimator<>(toAnimate, HomeAdapter.ViewHolder.class).start(HomeAdapter.this);
                }
            }
        });

        holder.resize.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editMode && mCallbacks != null) {
                    // getAdapterPosition returns -1 while the holder is being removed or before a
                    // pending data change has been laid out. Such clicks are dropped.
                    final int position = holder.getAdapterPosition();
                    if (position > -1) {
                        mCallbacks.itemResize(data.get(position), position);
                    }
                }
            }
        });

        holder.hide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editMode && mCallbacks != null) {
                    final int position = holder.getAdapterPosition();
                    if (position > -1) {
                        mCallbacks.itemHide(data, data.get(position), position);
                    }
                }
            }
        });

        return holder;
    }

    /**
     * Runs only after the click animation has finished. By then the mode or the list may have
     * changed, so edit mode and the position range are checked again.
     */
    private void performItemSelected(HomeAdapter.ViewHolder holder) {
        if (!editMode && mCallbacks != null) {
            int position = holder.getAdapterPosition();
            if (position >= 0 && position < data.size()) {
                mCallbacks.itemSelected(data.get(position), position);
            }
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The decorator may cache what it returns across binds (HomeDecorator does), so it is
        // given the application context, not the view's.
        Context appcontext = holder.itemView.getContext().getApplicationContext();

        HomeWidget item = data.get(position);
        HomeCard card = item.getCard();
        // A null card, null rows and an empty row list all give 0. That selects the icon-only
        // layout and tells the decorator there is no data.
        int numLines = card != null && card.getCardRows() != null && !card.getCardRows().isEmpty()? card.getCardRows().size() : 0;
        int newItems =card != null ? card.getNewElements() : 0;
        Decorator.Decoration decor = decorator.getDecoration(appcontext, item.getModule(), numLines > 0);

        // Content clicks are switched off while editing, and the click listener also checks
        // editMode.
        holder.contentLayout.setClickable(!editMode);

        if (newItems > 0) {
            // The badge is capped: 7 new elements shows "7", and 150 shows "99+".
            holder.pendiente.setText(newItems > 99? "99+" : String.valueOf(newItems));
            holder.pendiente.setVisibility(View.VISIBLE);
        } else {
            holder.pendiente.setVisibility(View.GONE);
        }

        // Data layout: a title icon plus up to three text rows. Rows after the third are not
        // shown.
        if (numLines > 0) {
            holder.iconTitle.setVisibility(View.VISIBLE);
            holder.iconTitle.setImageDrawable(decor.iconTitle);
            holder.icon.setVisibility(View.GONE);

            List<String> lines = card.getCardRows();
            // Example: with 2 rows, line1, separator12 and line2 become visible, and separator23
            // and line3 stay invisible.
            setVisibleLines(numLines, holder);

            // unescapeJava turns escape sequences written in the row text, such as \n, into the
            // real characters.
            if (numLines > 0) holder.line1.setText(StringEscapeUtils.unescapeJava(lines.get(0)));
            if (numLines > 1) holder.line2.setText(StringEscapeUtils.unescapeJava(lines.get(1)));
            if (numLines > 2) holder.line3.setText(StringEscapeUtils.unescapeJava(lines.get(2)));

        } else {
            // Icon-only layout: all rows and the title icon are hidden, and the body icon is shown
            // instead.
            hideAll(holder);
            holder.icon.setVisibility(View.VISIBLE);
            holder.icon.setImageDrawable(decor.iconBody);
        }

        holder.title.setTextColor(decor.titleTextColor);
        holder.img.setImageDrawable(decor.titleBackgroundImg);
        holder.img.setBackgroundColor(decor.titleBackgroundColor);
        // The gradient is shown only over a banner image. Without one, only the background color
        // is visible.
        holder.gradient.setVisibility(decor.titleBackgroundImg != null? View.VISIBLE : View.GONE);
        holder.title.setText(item.getModule().getModuleName());

        // Set on every bind because a reused holder may still show the previous mode.
        checkEditMode(holder);
    }

    private void checkEditMode(HomeAdapter.ViewHolder holder) {
        holder.editLayout.setVisibility(editMode ? View.VISIBLE : View.GONE);
    }

    void refresh() {
        notifyDataSetChanged();
    }

    /**
     * Hidden rows use INVISIBLE, not GONE, so they still take up their space in the card layout.
     */
    private void setVisibleLines(int lines, HomeAdapter.ViewHolder holder) {
        holder.line1.setVisibility(lines > 0 ? View.VISIBLE : View.INVISIBLE);
        holder.separator12.setVisibility(lines > 1 ? View.VISIBLE : View.INVISIBLE);
        holder.line2.setVisibility(lines > 1 ? View.VISIBLE : View.INVISIBLE);
        holder.separator23.setVisibility(lines > 2 ? View.VISIBLE : View.INVISIBLE);
        holder.line3.setVisibility(lines > 2 ? View.VISIBLE : View.INVISIBLE);
    }

    private void hideAll(HomeAdapter.ViewHolder holder) {
        holder.iconTitle.setVisibility(View.GONE);

        holder.line1.setVisibility(View.INVISIBLE);
        holder.separator12.setVisibility(View.INVISIBLE);
        holder.line2.setVisibility(View.INVISIBLE);
        holder.separator23.setVisibility(View.INVISIBLE);
        holder.line3.setVisibility(View.INVISIBLE);
    }

    @Override
    public int getItemCount() {
        return data == null? 0 : data.size();
    }

    /**
     * The list is stored by reference, not copied, and every card is rebound.
     */
    public void setData(List<HomeWidget> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    GridLayoutManager.SpanSizeLookup getSpanLookup() {
        return spanLookup;
    }

    public boolean isEditMode() {
        return editMode;
    }

    void setEditMode(boolean editMode) {
        // Notifies only on a real change. The rebind updates clickability and edit controls on
        // every card.
        if (this.editMode != editMode) {
            this.editMode = editMode;
            notifyDataSetChanged();
        }
    }

    void setCallback(HomeAdapter.AdapterCallbacks callback) {
        this.mCallbacks = callback;
    }

    /**
     * Called from ItemTouchHelper's onMove. It returns true whenever callbacks are set, even when
     * the position is unchanged. The adapter neither reorders data nor sends a move notification
     * itself.
     */
    boolean onItemMove(int fromPosition, int toPosition) {
        if (mCallbacks == null) return false;

        if (fromPosition != toPosition) {
            mCallbacks.itemMoved(data, fromPosition, toPosition);
        }

        return true;

    }

    @Override
    public void performClick(@Nullable HomeAdapter.ViewHolder viewHolder, @NonNull View view) {
        performItemSelected(viewHolder);
    }

    /**
     * Implemented by HomeFragment, which passes each event to its view controller.
     */
    interface AdapterCallbacks {
        void itemResize(HomeWidget widget, int position);
        void itemHide(List<HomeWidget> data, HomeWidget widget, int position);
        void itemMoved(List<HomeWidget> data, int fromPosition, int toPosition);
        void itemSelected(HomeWidget widget, int position);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        final TextView title;
        final View gradient;
        final ScrollParallaxImageView img;

        final ImageView iconTitle;

        final TextView line1;
        final View separator12;
        final TextView line2;
        final View separator23;
        final TextView line3;

        final ImageView icon;

        final View contentLayout;

        final View editLayout;
        final View resize;
        final View hide;

        final View headerLayout;
        final TextView pendiente;

        ViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.home_title);
            gradient = itemView.findViewById(R.id.home_gradient);
            this.img = itemView.findViewById(R.id.home_header_img);
            // The banner image moves vertically as the list scrolls.
            this.img.setParallaxStyles(new VerticalMovingStyle());
            this.iconTitle = itemView.findViewById(R.id.home_module_icon_title);
            this.line1 = itemView.findViewById(R.id.home_line_1);
            this.separator12 = itemView.findViewById(R.id.home_separator_12);
            this.line2 = itemView.findViewById(R.id.home_line_2);
            this.separator23 = itemView.findViewById(R.id.home_separator_23);
            this.line3 = itemView.findViewById(R.id.home_line_3);
            this.icon = itemView.findViewById(R.id.home_module_icon);
            this.contentLayout = itemView.findViewById(R.id.content_layout);
            this.editLayout = itemView.findViewById(R.id.edit_layout);
            this.resize = itemView.findViewById(R.id.home_resize);
            this.hide = itemView.findViewById(R.id.home_hide);
            headerLayout = itemView.findViewById(R.id.header_bg);
            this.pendiente = itemView.findViewById(R.id.pendiente);
        }
    }

    /**
     * Asked for a Decoration on every bind. hasData tells whether the card has text rows.
     */
    public interface Decorator {
        Decoration getDecoration(Context ctx, Module module, boolean hasData);

        /**
         * Fixed visuals for one module. iconTitle is used with text rows and iconBody without
         * them. titleBackgroundImg may be null, in which case only titleBackgroundColor shows.
         */
        class Decoration {
            final Drawable iconTitle;
            final Drawable iconBody;
            @ColorInt final int titleTextColor;
            final Drawable titleBackgroundImg;
            @ColorInt final int titleBackgroundColor;

            Decoration(Drawable iconTitle, Drawable iconBody, int titleTextColor, Drawable titleBackgroundImg, int titleBackgroundColor) {
                this.iconTitle = iconTitle;
                this.iconBody = iconBody;
                this.titleTextColor = titleTextColor;
                this.titleBackgroundImg = titleBackgroundImg;
                this.titleBackgroundColor = titleBackgroundColor;
            }
        }
    }

}
