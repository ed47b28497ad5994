package org.dratalia.mobile.sigmacore.tools;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.View;

import org.dratalia.mobile.sigmacore.R;
import org.dratalia.mobile.sigmacore.integration.BuildHelper;

/**
 * Utility class to animate clicks on {@link android.support.v7.widget.RecyclerView} rows.
 *
 */
public class ClickRowAnimator<TagType> implements Animator.AnimatorListener {
  private final ObjectAnimator animator;
  private View view;

  /**
   * Handler for the click event
   */
  public interface ClickHandler<TagType> {
    /**
     * This method is called after the corresponding animation has finished.
     *
     * @param tag the {@code tag} attached to the row view
     * @param view the row view
     */
    void performClick(@Nullable TagType tag, @NonNull View view);
  }

  private ClickHandler<TagType> clickHandler;
  private TagType tag;
  private boolean finished;


  @SuppressWarnings("unchecked")
  public ClickRowAnimator(@NonNull View target, @Nullable Class<TagType> tagClass) {
    this(target,
        tagClass,
        target.getContext().getResources().getDimensionPixelSize(R.dimen.sigma_core_default_card_elevation),
        target.getContext().getResources().getDimensionPixelSize(R.dimen.sigma_core_default_card_click_elevation));
  }

  @SuppressWarnings("unchecked")
  public ClickRowAnimator(@NonNull View target,
                          @Nullable Class<TagType> tagClass,
                          float elevationDefault,
                          float elevationOnClick) {
    // Both elevations must be positive and strictly increasing, for example 2 and 8, because the
    // animation goes default, click, default.
    if (elevationDefault <= 0 || elevationOnClick <= 0 || elevationDefault>= elevationOnClick)
      throw new IllegalArgumentException("invalid elevations: 0 < startElevation < endElevation (found " + elevationDefault + " to " + elevationOnClick + ")");
    this.view = target;
    Object targetTag = target.getTag();
    // With a null tagClass the tag is never read, so performClick receives null.
    if (tagClass != null)
      if (tagClass.isInstance(targetTag))
        tag = (TagType) targetTag;
      else
        throw new RuntimeException("Tag type is informed but tag object is null or of invalid type");

    // View elevation exists only from Lollipop on; older releases can animate only the CardView
    // cardElevation property.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      animator = ObjectAnimator.ofFloat(target, "elevation", elevationDefault, elevationOnClick, elevationDefault);
      if (BuildHelper.get().DEBUG)
        Log.v("RowAnimator", "animator instance: default");
    }
    else if (target instanceof CardView) {
      animator = ObjectAnimator.ofFloat(target,"cardElevation", elevationDefault, elevationOnClick, elevationDefault);
      if (BuildHelper.get().DEBUG)
        Log.v("RowAnimator", "animator instance: legacy");
    }

    else {
      if (BuildHelper.get().DEBUG)
        Log.w("RowAnimator", "animator instance: none");
      // With no animator, start() calls completeClick right away, so the handler still runs, just
      // without the animation.
      animator = null;
    }
  }

  /**
   * Finishes the animation and calls the {@link ClickHandler} passed to {@link #start(ClickHandler)}
   */
  private void completeClick() {
    // The finished guard keeps the handler from running after cancel() or a second completion.
    if (!finished && clickHandler != null)
      clickHandler.performClick(tag, view);
    // References are dropped so the view and handler are not held after the click has been
    // delivered.
    clickHandler = null;
    tag = null;
    view = null;
    finished = true;
  }

  /**
   * Cancels the animation
   *
   * @see #end()
   */
  public void cancel() {
    // Because finished is set before the animator is cancelled, the end callback that follows the
    // cancel does not run the handler.
    if (!finished) {
      finished = true;
      if (animator != null)
        animator.cancel();
    }
  }

  /**
   * Finishes the animation and marks it as completed.
   * Differs from {@link #cancel} in that does execute the {@link #completeClick} callback.
   * @see #cancel()
   */
  public void end() {
    // Ending a running animator fires onAnimationEnd, which delivers the click; when nothing is
    // running this does nothing.
    if (animator != null && animator.isRunning())
      animator.end();
  }

  @Override
  public final void onAnimationCancel(Animator animation) {
    // This marks the object as finished so that the onAnimationEnd call after a cancel skips the
    // handler.
    finished = true;
  }

  @Override
  public final void onAnimationEnd(Animator animation) {
    completeClick();
  }

  /**
   * This method does nothing
   */
  @Override
  public final void onAnimationRepeat(Animator animation) {
    // do nothing
  }

  /**
   * This method does nothing
   */
  @Override
  public final void onAnimationStart(Animator animation) {
    // do nothing
  }

  /**
   * Starts the animation
   *
   * @param clickHandler listener for the click action
   * @return {@code this}
   * @throws NullPointerException if {@code clickHandler == null}
   * @throws java.lang.IllegalStateException if called with a previously initialized handler or cancelled object
   */
  public ClickRowAnimator<TagType> start(@NonNull ClickHandler<TagType> clickHandler) {
    if (clickHandler == null)
      throw new NullPointerException("clickHandler may not be null");
    // Each instance runs once; after it completes or is cancelled, finished stays true and a new
    // animator is needed.
    if (this.clickHandler != null || finished)
      throw new IllegalStateException("animation has been previously started");
    this.clickHandler = clickHandler;
    if (animator != null) {
      animator.setDuration(250);
      animator.addListener(this);
      animator.start();
    }
    else {
      completeClick();
    }
    return this;
  }
}
