/*
 * Stand-in for Firebase's FirebaseInstanceIdService (stubs/): the service Firebase calls when the
 * push id changes. Plain stand-in; nothing calls it here.
 */
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
