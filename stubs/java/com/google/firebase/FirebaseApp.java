/*
 * Stand-in for Firebase's FirebaseApp (stubs/): Firebase can't be had here. Plain stand-in with
 * only the member the app calls; it connects to nothing.
 */
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
    private static FirebaseApp instance;

    /**
     * Nothing is configured here.
     */
    public static FirebaseApp initializeApp(Context context) {
        if (instance == null) {
            instance = new FirebaseApp();
        }
        return instance;
    }
}
