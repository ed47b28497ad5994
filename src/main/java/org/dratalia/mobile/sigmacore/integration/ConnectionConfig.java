package org.dratalia.mobile.sigmacore.integration;

import android.content.Context;

import org.dratalia.mobile.sigmacore.R;

/**
 * Where and as whom the app talks to the server: the base url and secret from the app's settings,
 * the path segments of the login and module services, and the signed-in user's id and token.
 */
public class ConnectionConfig {
    private static final String APR = "apr/";
    private static final String SIGDROID = "sigdroid/";
    private static ConnectionConfig instance;

    /**
     * True when the app runs inside another one, which then sends its own user with every call.
     */
    public final boolean EXTERNAL = false;
    private final String urlBase;
    private final String secret;
    private String userToken;
    private String userID;

    private ConnectionConfig(String urlBase, String secret) {
        this.urlBase = urlBase;
        this.secret = secret;
    }

    /**
     * Reads the server url and secret from the resources ({@code url_base}, ending in '/', and
     * {@code secreto}); the user stays unset.
     */
    public static void initWithDefaults(Context context) {
        // Replaces any earlier instance, so a signed-in user's id and token are dropped too.
        instance = new ConnectionConfig(context.getString(R.string.url_base),
                context.getString(R.string.secreto));
    }

    public static ConnectionConfig getInstance() {
        return instance;
    }

    /**
     * Forgets the signed-in user's id and token.
     */
    public static void resetUser() {
        // Needs initWithDefaults first, because instance is null until then.
        instance.userToken = null;
        instance.userID = null;
    }

    public String getUrlBase() {
        // Ends in '/', so base + "sigdroid/" + method joins with exactly one slash at each step.
        return urlBase;
    }

    public String getSecret() {
        return secret;
    }

    public String getApr() {
        return APR;
    }

    public String getSigdroid() {
        return SIGDROID;
    }

    public String getUserToken() {
        return userToken;
    }

    public void updateToken(String token) {
        userToken = token;
    }

    public String getUserID() {
        return userID;
    }

    public void updateUserID(String userID) {
        this.userID = userID;
    }
}
