/*
 * Stand-in for Crashlytics' Answers (stubs/): an analytics service, not rebuilt; it sends nothing.
 */
package com.crashlytics.android.answers;

public class Answers {

    /**
     * Sends nothing, unlike Answers.
     */
    public void logLogin(LoginEvent event) {
    }

    public void logCustom(CustomEvent event) {
    }
}
