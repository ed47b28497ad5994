package org.dratalia.mobile.sigmacore.viewcontroller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import org.dratalia.mobile.sigmacore.model.notification.SigdroidNotification;

/**
 * Generic {@link BaseViewController} implementation that listens for push notifications,
 * updating the view content as they are received instead of performing a server call.
 *
 * @param <E> the view's generic type
 * @see BaseViewController
 */
public abstract class PushBaseViewController<E extends BaseView> extends BaseViewController<E> {

    private SigdroidNotification lastNotification;

    private final BroadcastReceiver notificationReceiver;

    /**
     * Public constructor, initializing class data and {@link BroadcastReceiver}.
     * It registers the {@link BroadcastReceiver} in {@link LocalBroadcastManager}
     * to receive notifications matching {@link #getIntentFilter()}.
     *
     * @param context the controller context
     */
    public PushBaseViewController(Context context) {

        super(context);

        // getIntentFilter() is called from the constructor, so it must not depend on subclass
        // fields, which are still unset at this point.
        final String intentFilter = this.getIntentFilter();
        this.notificationReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {

                String action = intent.getAction();

                // Matches only the exact action string; other actions delivered to this receiver
                // are ignored.
                if ( action != null && action.equals(intentFilter)) {

                    if (TRACE) Log.d(PushBaseViewController.class.getSimpleName(), "onReceive: update from push");

                    // The "notification" extra may be missing, so updateContent() can receive null
                    // and lastNotification becomes null.
                    lastNotification = (SigdroidNotification) intent.getSerializableExtra("notification");
                    updateContent(lastNotification);

                }

            }

        };

        // Registered with the given context; unregistration in release() uses getContext(), which
        // is the view's context when bound.
        LocalBroadcastManager.getInstance(context).registerReceiver(this.notificationReceiver, new IntentFilter(intentFilter));

    }

    /**
     * Clears {@code lastNotification} variable, avoiding reuse of the last closed event
     */
    protected final void clearLastNotification() {
        lastNotification = null;
    }

    /**
     * Gets the BroadcastManager's intent filter. It is called from the constructor.
     *
     * @return a string indicating the {@link BroadcastReceiver}'s {@link IntentFilter}.
     */
    @SuppressWarnings("SameReturnValue")
    @NonNull
    protected abstract String getIntentFilter();

    /**
     * Called when a notification is received, to update the content
     */
    protected abstract void updateContent(@Nullable SigdroidNotification notification);

    /**
     * Internally used to prevent implementations from forgeting to unregister the receiver.
     */
    @Override
    public final void release() {
        // Must run before super.release(), which nulls the contexts that getContext() returns.
        LocalBroadcastManager.getInstance(this.getContext()).unregisterReceiver(this.notificationReceiver);
        super.release();
    }

    /**
     * Get last received {@link SigdroidNotification}
     *
     * @return {@link SigdroidNotification} that triggered the controller event
     */
    protected final SigdroidNotification getLastNotification() {
        return this.lastNotification;
    }

    /**
     * Checks {@link #lastNotification} variable to see if controller has received a push
     * @return {@code true} if controller has received a push, {@code false} otherwise.
     */
    protected boolean hasNotification() {
        return this.lastNotification != null;
    }

}
