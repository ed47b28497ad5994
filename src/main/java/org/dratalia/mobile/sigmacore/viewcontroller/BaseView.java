package org.dratalia.mobile.sigmacore.viewcontroller;

import android.content.Context;

/**
 * This is a generic interface that represents a View.
 * It has been designed to be easily implemented by GUI classes
 * (Activities, Fragments, etc.)
 */
public interface BaseView {

    /**
     * Calls {@link Runnable#run()} on the UI thread inside
     * the view's parent {@link android.app.Activity}.
     *
     * @param action the action to run
     */
    void runOnUiThread(Runnable action);

    /**
     * Returns the {@link android.content.Context} corresponding to the {@link android.app.Activity}
     * this view is attached to.
     *
     * @return this view's Activity's Context
     */
    Context getContext();
}
