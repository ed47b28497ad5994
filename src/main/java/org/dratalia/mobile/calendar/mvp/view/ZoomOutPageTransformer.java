package org.dratalia.mobile.calendar.mvp.view;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Page transition of the month pager: while paging, the months shrink and fade a little, and grow
 * back once settled.
 */
public class ZoomOutPageTransformer implements ViewPager.PageTransformer {

    private static final float MIN_SCALE = 0.85f;
    private static final float MIN_ALPHA = 0.5f;

    @Override
    public void transformPage(View page, float position) {
        if (position < -1 || position > 1) {
            // Off screen on either side.
            page.setAlpha(0f);
        } else {
            // For example, at position 0.1 the scale is max(0.85, 0.9) = 0.9 and the alpha is 0.5
            // + (0.05 / 0.15) * 0.5 ≈ 0.67. From 0.15 on, both stay at 0.85 and 0.5.
            float scale = Math.max(MIN_SCALE, 1 - Math.abs(position));
            // Half the width lost by shrinking: a 1000 px page at scale 0.9 gives 50 px.
            float margin = page.getWidth() * (1 - scale) / 2;
            // Keeps the shrunk pages next to each other.
            page.setTranslationX(position < 0 ? margin : -margin);
            page.setScaleX(scale);
            page.setScaleY(scale);
            page.setAlpha(MIN_ALPHA + (scale - MIN_SCALE) / (1 - MIN_SCALE) * (1 - MIN_ALPHA));
        }
    }
}
