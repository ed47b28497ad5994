/*
 * Stand-in for the ChipView library (stubs/): not served by any registry here. A working view
 * with only the members the app calls: one chip per item, inflated from the given layout, with
 * its text in @android:id/text1 on a rounded background of the given colour, laid out in rows
 * that wrap; tapping a chip tells the listener.
 */
package com.plumillonforge.android.chipview;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.ColorInt;
import android.support.annotation.LayoutRes;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class ChipView extends ViewGroup {

    private final List<Chip> chips = new ArrayList<>();
    private int chipLayoutRes;
    private int chipBackgroundColor;
    private OnChipClickListener listener;
    private final int spacing;

    public ChipView(Context context) {
        this(context, null);
    }

    public ChipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        spacing = Math.round(4 * context.getResources().getDisplayMetrics().density);
    }

    /**
     * The layout inflated for each chip; it holds a TextView {@code @android:id/text1}.
     */
    public void setChipLayoutRes(@LayoutRes int layoutRes) {
        chipLayoutRes = layoutRes;
        render();
    }

    /**
     * The colour of the chips' rounded background.
     */
    public void setChipBackgroundColor(@ColorInt int color) {
        chipBackgroundColor = color;
        render();
    }

    public void setOnChipClickListener(OnChipClickListener listener) {
        this.listener = listener;
    }

    /**
     * Shows one chip per item, replacing the ones shown.
     */
    public void setChipList(List<Chip> list) {
        chips.clear();
        if (list != null) {
            chips.addAll(list);
        }
        render();
    }

    private void render() {
        removeAllViews();
        if (chipLayoutRes == 0) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (final Chip chip : chips) {
            View view = inflater.inflate(chipLayoutRes, this, false);
            TextView text = (TextView) view.findViewById(android.R.id.text1);
            text.setText(chip.getText());
            View content = view.findViewById(android.R.id.content);
            GradientDrawable background = new GradientDrawable();
            background.setColor(chipBackgroundColor);
            background.setCornerRadius(getResources().getDisplayMetrics().density * 16);
            (content != null ? content : view).setBackground(background);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onChipClick(chip);
                    }
                }
            });
            addView(view);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int maxWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
                : MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int x = 0;
        int y = 0;
        int rowHeight = 0;
        int widest = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            int w = child.getMeasuredWidth();
            if (x > 0 && x + w > maxWidth) {
                x = 0;
                y += rowHeight + spacing;
                rowHeight = 0;
            }
            x += w + spacing;
            widest = Math.max(widest, x - spacing);
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
        int width = widest + getPaddingLeft() + getPaddingRight();
        int height = y + rowHeight + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int maxWidth = r - l - getPaddingLeft() - getPaddingRight();
        int x = 0;
        int y = 0;
        int rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            if (x > 0 && x + w > maxWidth) {
                x = 0;
                y += rowHeight + spacing;
                rowHeight = 0;
            }
            child.layout(getPaddingLeft() + x, getPaddingTop() + y,
                    getPaddingLeft() + x + w, getPaddingTop() + y + h);
            x += w + spacing;
            rowHeight = Math.max(rowHeight, h);
        }
    }
}
