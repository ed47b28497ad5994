/*
 * Stand-in for Crashlytics' LoginEvent (stubs/): an analytics event, not rebuilt.
 */
package com.crashlytics.android.answers;

public class LoginEvent {

    /**
     * The flag is dropped here.
     */
    public LoginEvent putSuccess(boolean success) {
        return this;
    }
}
