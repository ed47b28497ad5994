/*
 * Stand-in for Crashlytics' CustomEvent (stubs/): an analytics event, not rebuilt.
 */
package com.crashlytics.android.answers;

public class CustomEvent {

    /**
     * The name is dropped here, unlike Answers.
     */
    public CustomEvent(String name) {
    }

    public CustomEvent putCustomAttribute(String key, String value) {
        return this;
    }
}
