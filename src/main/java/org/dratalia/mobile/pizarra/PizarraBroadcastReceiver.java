/*
 * Keeps one receiver for the whole process, registered with LocalBroadcastManager for the action
 * that PizarraModule reports as its broadcast filter, and passes each matching intent to at most
 * one callback. getInstance creates and registers it on first use. registerCallback and
 * unregisterCallback swap that single listener in and out. release unregisters it and clears the
 * static, so the next getInstance registers a fresh receiver.
 */
package org.dratalia.mobile.pizarra;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;

import org.dratalia.mobile.pizarra.pizarras.PizarraNotificationDetail;
import org.dratalia.mobile.sigmacore.integration.NotificationEnabledModule;
import org.dratalia.mobile.sigmacore.model.notification.SigdroidNotification;

public class PizarraBroadcastReceiver extends BroadcastReceiver {

    /**
     * Shared by every caller until release sets it back to null.
     */
    private static PizarraBroadcastReceiver instance;

    private BroadcastCallback mCallback;
    private final NotificationEnabledModule module;


    /**
     * Uses the application context, so the registration is not tied to the caller's context.
     */
    public static PizarraBroadcastReceiver getInstance(Context context) {
        if (instance == null) {
            instance = new PizarraBroadcastReceiver(context.getApplicationContext());
        }
        return instance;
    }

    private PizarraBroadcastReceiver(Context context) {
        this.module = new PizarraModule();
        IntentFilter filter = new IntentFilter(module.getBroadcastIntentFilter());
        LocalBroadcastManager.getInstance(context).registerReceiver(this, filter);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Drops any intent whose action is not the module's filter string.
        if (!intent.getAction().equals(module.getBroadcastIntentFilter())) {
            return;
        }

        // With no callback registered, the broadcast is ignored and not queued.
        if (mCallback != null) {
            // The "notification" extra must hold a SigdroidNotification whose data is a
            // PizarraNotificationDetail, or the casts throw.
            SigdroidNotification notification = (SigdroidNotification) intent.getSerializableExtra("notification");
            mCallback.onMessage(notification, (PizarraNotificationDetail) notification.getData());
        }
    }


    /**
     * Replaces any earlier callback, because only one listener is held at a time.
     */
    public void registerCallback(@NonNull BroadcastCallback callback) {
        mCallback = callback;
    }

    public void unregisterCallback() {
        mCallback = null;
    }

    private void unregisterReceiver(Context context) {
        unregisterCallback();
        LocalBroadcastManager.getInstance(context.getApplicationContext()).unregisterReceiver(this);
    }

    /**
     * Does nothing if no instance exists, so calling it twice has no effect.
     */
    public static void release(Context context) {
        if (instance != null) {
            instance.unregisterReceiver(context);
            instance = null;
        }
    }

    public interface BroadcastCallback {
        void onMessage(SigdroidNotification notification, PizarraNotificationDetail data);
    }

}
