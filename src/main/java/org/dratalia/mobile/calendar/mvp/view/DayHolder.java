/*
 * Caches the views of one day cell so they are looked up once: the day number text, a mark view,
 * and the container whose background can be replaced.
 */
package org.dratalia.mobile.calendar.mvp.view;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import org.dratalia.mobile.calendar.R;

public class DayHolder {
    public final TextView text;
    public final View mark;
    public final View root;
    public int textColor;

    private final View dayContainer;

    public DayHolder(View root) {
        this.root = root;
        this.text = root.findViewById(R.id.text);
        this.mark = root.findViewById(R.id.mark);
        this.dayContainer = root.findViewById(R.id.day_container);
    }

    /**
     * INVISIBLE rather than GONE keeps the mark's space, so the day text does not shift when the
     * mark toggles.
     */
    public void setMark(boolean visible) {
        this.mark.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    public void setDayBackground(Drawable bg) {
        dayContainer.setBackground(bg);
    }

    public boolean isMarkVisible() {
        return mark.getVisibility() == View.VISIBLE;
    }
}
