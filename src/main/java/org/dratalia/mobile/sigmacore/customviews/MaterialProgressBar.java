package org.dratalia.mobile.sigmacore.customviews;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.ProgressBar;

import org.dratalia.mobile.sigmacore.R;

public class MaterialProgressBar extends ProgressBar {

    /**
     * Milliseconds per sweep, read once from the duration attribute or the platform medium
     * animation time.
     */
    private final int duration;
    /**
     * Not initialised here: the base constructor already sets it through setIndeterminate, and an
     * initialiser would then lose that running animator.
     */
    private Animator animator;

    public MaterialProgressBar(final Context context) {
        this(context, null);
    }

    public MaterialProgressBar(final Context context, final AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public MaterialProgressBar(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        //get the colours from the attributes
        int progressColour = 0;
        int backgroundColour = 0;
        // A defStyleAttr of -1 from the two-argument constructor is passed through unchanged, so
        // no default style is looked up.
        final TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.MaterialProgressBar, defStyleAttr, 0);
        try {
            backgroundColour = typedArray.getColor(R.styleable.MaterialProgressBar_backgroundColour, 0);
            progressColour = typedArray.getColor(R.styleable.MaterialProgressBar_progressColour, 0);
            final int defaultDuration = context.getResources().getInteger(android.R.integer.config_mediumAnimTime);
            duration = typedArray.getInteger(R.styleable.MaterialProgressBar_duration, defaultDuration);
        } finally {
            typedArray.recycle();
        }

        //set the drawable
        setProgressDrawable(ContextCompat.getDrawable(context, android.R.drawable.progress_horizontal));

        //colour the drawable
        applyColors(backgroundColour, progressColour);

        //animate the progress bar
        setMax(1000);
        // The base constructor may already have started indeterminate mode with its own drawable,
        // so it is switched off on the parent before the override takes over.
        super.setIndeterminate(false);
        // The base constructor called the override before the duration was read; that animator is
        // cancelled so the one started here runs with the duration set above.
        animator.cancel();
        // The flag is ignored by the override; any call starts the looping animation when none is
        // running.
        setIndeterminate(true);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Starts the animation again if a detach cancelled it; while it runs this does nothing.
        setIndeterminate(true);
    }

    @Override
    protected void onDetachedFromWindow() {
        // The endless animation stops with the view's window, so it no longer runs or holds the view.
        animator.cancel();
        super.onDetachedFromWindow();
    }

    @SuppressWarnings("NullableProblems")
    @NonNull
    private ObjectAnimator createAnimator(final String property, final Interpolator interpolator) {
        // Animates the named int property from 0 to 1000, matching the max set in the constructor,
        // and loops without end.
        final ObjectAnimator animator = ObjectAnimator.ofInt(this, property, 0, 1000);
        animator.setInterpolator(interpolator);
        animator.setDuration(duration);
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.setRepeatCount(Animation.INFINITE);
        return animator;
    }

    private Drawable createClipDrawable(final @ColorInt int color) {
        final ShapeDrawable shapeDrawable = createShapeDrawable(color);
        // Clipped from the start edge, so the visible width grows with the level the bar sets from
        // progress.
        return new ClipDrawable(shapeDrawable, Gravity.START, ClipDrawable.HORIZONTAL);
    }

    private void applyColors(final @ColorInt int backgroundColour, final @ColorInt int progressColour) {

        // The cast assumes the progress drawable is a LayerDrawable; any other type throws here.
        final LayerDrawable layerDrawable = (LayerDrawable) getProgressDrawable();
        if(layerDrawable!=null) {
            //force a mutation as the identity of the background drawable may be changed later
            layerDrawable.mutate();

            //background
            layerDrawable.setDrawableByLayerId(android.R.id.background, createShapeDrawable(backgroundColour));
            //progress
            layerDrawable.setDrawableByLayerId(android.R.id.progress, createClipDrawable(backgroundColour));
            //secondary progress
            layerDrawable.setDrawableByLayerId(android.R.id.secondaryProgress, createClipDrawable(progressColour));
        }
    }

    private void setDrawableColor(ShapeDrawable drawable, int color) {
        drawable.getPaint().setColor(color);
    }

    /**
     * An animator exists but counts as idle once stopped or never started, letting a new one be
     * created.
     */
    private boolean isProgressAnimating() {
        return animator != null && animator.isStarted();
    }

    private Animator createAnimatorSet() {
        final AnimatorSet animatorSet = new AnimatorSet();

        final DecelerateInterpolator decelerateInterpolator = new DecelerateInterpolator();
        final AccelerateInterpolator accelerateInterpolator = new AccelerateInterpolator();

        // Secondary progress decelerates while primary accelerates, so the two edges run apart and
        // meet at each restart.
        animatorSet.playTogether(createAnimator("secondaryProgress", decelerateInterpolator), createAnimator("progress", accelerateInterpolator));

        animatorSet.setDuration(duration);

        return animatorSet;
    }

    private ShapeDrawable createShapeDrawable(final @ColorInt int color) {
        final ShapeDrawable shapeDrawable = new ShapeDrawable();
        setDrawableColor(shapeDrawable, color);
        return shapeDrawable;
    }

    @Override
    public synchronized void setIndeterminate(final boolean show) {
        // Only one animator runs at a time; repeated calls while it is started do nothing.
        if (!isProgressAnimating()) {
            this.animator = createAnimatorSet();
            animator.setTarget(this);
            animator.start();
        }
    }


}
