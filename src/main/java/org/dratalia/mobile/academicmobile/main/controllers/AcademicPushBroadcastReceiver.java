/*
 * Resolves an incoming push broadcast to a SigdroidNotification and decides where it goes.
 * onReceive takes the notification from the intent's serialized extra, or else looks it up by its
 * long key, then asks the Delegate for the module currently open. A notification that is not
 * bounced and belongs to that module goes back to the delegate to update the open module. Any
 * other notification is posted as a system notification that targets the delegate's activity
 * class.
 */
package org.dratalia.mobile.academicmobile.main.controllers;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.util.Log;

import org.dratalia.mobile.academicmobile.firebase.AcademicNotificationHelper;
import org.dratalia.mobile.sigmacore.integration.BuildHelper;
import org.dratalia.mobile.sigmacore.integration.Module;
import org.dratalia.mobile.sigmacore.locale.UtilLocale;
import org.dratalia.mobile.sigmacore.model.notification.SigdroidNotification;

/**
 * BroadcastReceiver interno que atiende las notificaciones push enviadas por firebase
 */
public class AcademicPushBroadcastReceiver extends BroadcastReceiver {
    private static final String TAG = "PushBroadcast";
    private final Delegate delegate;

    public AcademicPushBroadcastReceiver(@NonNull Delegate delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Context contextNotification = UtilLocale.getContextWithLocale(context);
        // -1 marks an absent key; the key is only used when the intent carries no serialized
        // notification.
        long id = intent.getLongExtra("notification_key", -1);
        if(BuildHelper.get().DEBUG) Log.d(TAG, "onReceive: " + id);
        SigdroidNotification notification = (SigdroidNotification) intent.getSerializableExtra("notification");
        if(notification == null) notification = AcademicNotificationHelper.getNotificationById(contextNotification, id);

        if(notification != null) {
            Module module = delegate.getCurrentModule();

            // A bounced notification always goes to the system tray, even if its module is open,
            // and so does any notification when no module is current.
            if(!notification.isBounced() && module != null && notification.getModuleKey().equals(module.getModuleKey())){
                delegate.updateModule(notification);
            }else {
                AcademicNotificationHelper.showNotification(contextNotification, notification, delegate.getModuleByKey(notification.getModuleKey()), delegate.getTarget());
            }
            
        }else if(BuildHelper.get().DEBUG){
            Log.w(TAG, "onReceive: notification not found");
        }
    }

    public interface Delegate {
        Module getCurrentModule();
        Module getModuleByKey(String key);
        void updateModule(SigdroidNotification notification);
        Class<? extends Activity> getTarget();
    }
}
