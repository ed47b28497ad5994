/*
 * Stand-in for Crashlytics (stubs/): a crash-reporting service, not rebuilt. Plain stand-in with
 * only the members the app calls; it reports nothing.
 */
package com.crashlytics.android;

import com.crashlytics.android.answers.Answers;

public class Crashlytics {
    private static final Crashlytics INSTANCE = new Crashlytics();

    public final Answers answers = new Answers();

    public static Crashlytics getInstance() {
        return INSTANCE;
    }

    /**
     * Ignored here. Crashlytics attaches the identifier to later reports.
     */
    public static void setUserIdentifier(String identifier) {
    }
}
