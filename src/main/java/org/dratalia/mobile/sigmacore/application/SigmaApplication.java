/*
 * Process-wide application object. At startup it initialises Firebase, the network configuration
 * and Retrofit, and publishes itself through a static field so static helpers can reach the
 * application context and the foreground state. Stored user credentials, when present, are copied
 * into ConnectionConfig before RetrofitHelper is initialised. A lifecycle callback counts resumed
 * activities to tell whether any screen is visible.
 */
package org.dratalia.mobile.sigmacore.application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.google.firebase.FirebaseApp;

import org.dratalia.mobile.sigmacore.integration.ConnectionConfig;
import org.dratalia.mobile.sigmacore.model.ident.User;
import org.dratalia.mobile.sigmacore.rest.retrofit.RetrofitHelper;
import org.dratalia.mobile.sigmacore.sql.UserHelper;

public class SigmaApplication extends Application {

    /**
     * Set in onCreate. getContext and isOnForeground dereference it, so calling either before
     * Application.onCreate throws NullPointerException.
     */
    private static SigmaApplication instance;
    private int resumedActivityCount;

    public SigmaApplication() {
        super();
    }

    public static Context getContext() {
        return instance.getApplicationContext();
    }

    /**
     * @return true if at least one activity from the application is running (resumed state)
     */
    public static boolean isOnForeground() {
        return instance.resumedActivityCount > 0;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        FirebaseApp.initializeApp(this);

        instance = this;

        // Inicializo la configuración de red con los valores por defecto.
        ConnectionConfig.initWithDefaults(this);

        // Restoring the saved token and user id lets requests made after a restart carry them
        // without a new login. With no saved user, the defaults remain.
        User user = UserHelper.getUser(this);
        if (user != null) {
            ConnectionConfig.getInstance().updateToken(user.getToken());
            ConnectionConfig.getInstance().updateUserID(user.getUserid());
        }

        RetrofitHelper.init(this);

        resumedActivityCount = 0;

        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                // Paired with the decrement in onActivityPaused. For example, two activities
                // resumed and one paused leaves the count at 1, which still counts as foreground.
                resumedActivityCount++;
            }

            @Override
            public void onActivityPaused(Activity activity) {
                resumedActivityCount--;
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

}
