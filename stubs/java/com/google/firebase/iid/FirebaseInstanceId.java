/*
 * Stand-in for Firebase's FirebaseInstanceId (stubs/): Firebase Cloud Messaging can't be reached.
 * Plain stand-in: the device's push id is a random one made on this device, kept until deleted.
 */
package com.google.firebase.iid;

import java.io.IOException;
import java.util.UUID;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    private String token;

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /**
     * Never gives null, unlike Firebase, whose getToken gives null until a token has been
     * generated.
     */
    public synchronized String getToken() {
        if (token == null) {
            token = UUID.randomUUID().toString();
        }
        return token;
    }

    public synchronized void deleteInstanceId() throws IOException {
        token = null;
    }
}
