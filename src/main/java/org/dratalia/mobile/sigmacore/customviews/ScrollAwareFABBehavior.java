/*
 * Hides a floating action button while the content under it scrolls one way and shows it again
 * when it scrolls back, using the nested-scroll callbacks of its CoordinatorLayout.
 * onStartNestedScroll must accept the scroll first, because only then does onNestedScroll get the
 * consumed distances that decide between hiding and showing.
 */
package org.dratalia.mobile.sigmacore.customviews;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class ScrollAwareFABBehavior extends FloatingActionButton.Behavior {


    /**
     * This two-argument signature lets the behavior be created from a layout attribute; neither
     * argument is used.
     */
    public ScrollAwareFABBehavior(Context context, AttributeSet attrs) {
        super();
    }

    @Override
    public void onNestedScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull final FloatingActionButton child, @NonNull View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);
        // A positive dyConsumed hides the button, a negative one shows it, and zero leaves it as
        // it is.
        if (dyConsumed > 0) {
            if (child.getVisibility() == View.VISIBLE) {
                child.hide(new FloatingActionButton.OnVisibilityChangedListener() {
                    @Override
                    public void onHidden(FloatingActionButton fab) {
                        super.onHidden(fab);
                        // When the hide animation ends, the button is left INVISIBLE, which the
                        // show check below counts as hidden.
                        fab.setVisibility(View.INVISIBLE);//fully hide the fab
                    }
                });

            }
        } else if (dyConsumed < 0) {
            if (child.getVisibility() != View.VISIBLE) {
                child.show();
            }
        }
    }

    @Override
    public boolean onStartNestedScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull FloatingActionButton child, @NonNull View directTargetChild, @NonNull View target, int nestedScrollAxes) {

        boolean accepted = false;
        // Only a value exactly equal to the vertical flag is accepted here; any other value,
        // including combined axes, goes to the base class.
        if (nestedScrollAxes == ViewGroup.SCROLL_AXIS_VERTICAL) {
            accepted = true;
        } else {
            accepted = super.onStartNestedScroll(coordinatorLayout, child, directTargetChild, target, nestedScrollAxes);
        }

        return accepted;
    }
}
