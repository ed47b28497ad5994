package org.dratalia.mobile.sigmacore.integration;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;

import java.io.Serializable;
import java.util.List;

import org.dratalia.mobile.sigmacore.model.notification.SigdroidNotification;

/**
 * A module that receives push notifications: it names them, fetches the data they announce and
 * builds the screens that show them.
 */
public interface NotificationEnabledModule extends Module {

    String getTitle(SigdroidNotification notification, Context context);

    String getBody(SigdroidNotification notification, Context context);

    String getPluralTitle(SigdroidNotification notification, Context context);

    String getPluralBody(SigdroidNotification notification, Context context);

    /**
     * @return the local broadcast action the module's screens listen to for new notifications
     */
    String getBroadcastIntentFilter();

    /**
     * Called off the main thread when a notification arrives; may use the network synchronously.
     */
    DataResult onNewData(SigdroidNotification notification, Context context);

    /**
     * @return the screens to stack, first to last, to show the given notification
     */
    @NonNull
    List<Fragment> buildStackForNotification(Context context, SigdroidNotification notification);

    /**
     * @return true if the notifications are consumed as soon as the module is shown
     */
    boolean autoConsumeNotifications();

    /**
     * Outcome of {@link #onNewData(SigdroidNotification, Context)}.
     */
    class DataResult {
        /**
         * Without success, data carries no fetched content the caller can rely on.
         */
        private final boolean success;
        /**
         * Serializable, so the result can be put in a Bundle or an Intent extra.
         */
        private final Serializable data;

        /**
         * Both fields are final, so a result never changes once built.
         */
        public DataResult(boolean success, Serializable data) {
            this.success = success;
            this.data = data;
        }

        public boolean isSuccess() {
            return success;
        }

        public Serializable getData() {
            return data;
        }
    }
}
