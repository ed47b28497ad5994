package org.dratalia.mobile.sigmacore.integration;

/**
 * Build values of the app, set once by the application at class load and read everywhere else.
 */
public class BuildHelper {
    private static BuildHelper instance;

    /**
     * Debug builds log and show the debug tools.
     */
    public final boolean DEBUG;
    /**
     * Internal builds, the ones with the user picker, also log the request signatures.
     */
    public final boolean INTERNAL;

    private BuildHelper(boolean userPicker, String buildType) {
        // Exact, case-sensitive match: only the build type "debug" sets DEBUG, not "Debug" or
        // another debuggable type.
        DEBUG = "debug".equals(buildType);
        INTERNAL = userPicker;
    }

    public static void setup(boolean userPicker, String applicationId, String buildType,
                             String flavor, int versionCode, String versionName) {
        // Each call replaces the earlier instance, since both fields are final.
        instance = new BuildHelper(userPicker, buildType);
    }

    /**
     * Null until {@link #setup} has run.
     */
    public static BuildHelper get() {
        return instance;
    }
}
