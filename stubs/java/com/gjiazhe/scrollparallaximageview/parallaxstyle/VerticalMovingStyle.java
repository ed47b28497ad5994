/*
 * Stand-in for the ScrollParallaxImageView library (stubs/): not served by any registry here. The
 * style that moves a centre-cropped image up and down within its view as the view crosses the
 * window.
 */
package com.gjiazhe.scrollparallaximageview.parallaxstyle;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.gjiazhe.scrollparallaximageview.ScrollParallaxImageView;

public class VerticalMovingStyle implements ScrollParallaxImageView.ParallaxStyle {

    @Override
    public void transform(ScrollParallaxImageView view, Canvas canvas, int x, int y) {
        Drawable drawable = view.getDrawable();
        int viewWidth = view.getWidth();
        int viewHeight = view.getHeight();
        int windowHeight = view.getRootView().getHeight();
        if (view.getScaleType() != ImageView.ScaleType.CENTER_CROP || drawable == null
                || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0
                || viewWidth <= 0 || viewHeight <= 0 || windowHeight <= 0) {
            return;
        }
        // Height of the image once cropped to the view's width; what exceeds the view is the room
        // it can move in.
        float scale = Math.max((float) viewWidth / drawable.getIntrinsicWidth(),
                (float) viewHeight / drawable.getIntrinsicHeight());
        float room = drawable.getIntrinsicHeight() * scale - viewHeight;
        if (room <= 0) {
            return;
        }
        // From +room/2 with the view at the top of the window to -room/2 at the bottom.
        float progress = (y + viewHeight) / (float) (windowHeight + viewHeight);
        progress = Math.max(0f, Math.min(1f, progress));
        canvas.translate(0, room * (0.5f - progress));
    }
}
