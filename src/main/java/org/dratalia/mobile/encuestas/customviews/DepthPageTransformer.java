package org.dratalia.mobile.encuestas.customviews;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Page transition of the answering pager: the page moving left slides out as usual, the page
 * coming from the right fades in and grows from behind it.
 */
public class DepthPageTransformer implements ViewPager.PageTransformer {

    private static final float MIN_SCALE = 0.75f;

    @Override
    public void transformPage(View page, float position) {
        if (position < -1 || position > 1) {
            // Off screen on either side.
            page.setAlpha(0f);
        } else if (position <= 0) {
            // The current page, or the one moving out to the left: default slide.
            page.setAlpha(1f);
            // Reset because a page may be reused after being drawn in the incoming state.
            page.setTranslationX(0f);
            page.setScaleX(1f);
            page.setScaleY(1f);
        } else {
            // The page coming in from the right: it stays in place (counters the slide) and grows.
            page.setAlpha(1 - position);
            // Cancels the pager's own slide, so the page stays under the outgoing one. For
            // example, at position 0.5 with a width of 1000 it moves -500 px, with scale 0.875 and
            // alpha 0.5.
            page.setTranslationX(page.getWidth() * -position);
            float scale = MIN_SCALE + (1 - MIN_SCALE) * (1 - position);
            page.setScaleX(scale);
            page.setScaleY(scale);
        }
    }
}
