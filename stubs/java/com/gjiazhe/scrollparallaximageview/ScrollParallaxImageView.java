/*
 * Stand-in for the ScrollParallaxImageView library (stubs/): not served by any registry here. A
 * working ImageView with the members the app calls: its parallax style moves the image as the view
 * scrolls on screen.
 */
package com.gjiazhe.scrollparallaximageview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

public class ScrollParallaxImageView extends ImageView implements ViewTreeObserver.OnScrollChangedListener {

    /**
     * Moves the canvas the image is drawn on, from the view's place in its window.
     */
    public interface ParallaxStyle {
        void transform(ScrollParallaxImageView view, Canvas canvas, int x, int y);
    }

    private final int[] location = new int[2];
    private ParallaxStyle parallaxStyle;

    public ScrollParallaxImageView(Context context) {
        super(context);
    }

    public ScrollParallaxImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollParallaxImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setParallaxStyles(ParallaxStyle parallaxStyle) {
        this.parallaxStyle = parallaxStyle;
        invalidate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnScrollChangedListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnScrollChangedListener(this);
        super.onDetachedFromWindow();
    }

    @Override
    public void onScrollChanged() {
        // Redrawn at its new place on screen.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (parallaxStyle == null || getDrawable() == null) {
            super.onDraw(canvas);
            return;
        }
        getLocationInWindow(location);
        int saved = canvas.save();
        canvas.clipRect(0, 0, getWidth(), getHeight());
        parallaxStyle.transform(this, canvas, location[0], location[1]);
        super.onDraw(canvas);
        canvas.restoreToCount(saved);
    }
}
