package org.dratalia.mobile.sigmacore.rest;

import android.content.Context;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Interceptor;

import org.dratalia.mobile.sigmacore.integration.ConnectionConfig;
import org.dratalia.mobile.sigmacore.rest.v2.RestController;

/**
 * Older base of the REST clients, kept for the deprecated notices and grades clients; it sends
 * through the default {@link RestController}.
 */
@Deprecated
public abstract class RestWrapper {
    protected final String SIGDROID;
    private final RestController controller;

    /**
     * The keystore is the one the default controller already loads, so its name and key are not
     * read again.
     */
    public RestWrapper(Context context, String keystoreName, String keystoreKey, Object unused)
            throws IOException {
        controller = RestController.getDefaultInstance(context);
        // ConnectionConfig must be set up first, or getInstance is still null here.
        SIGDROID = ConnectionConfig.getInstance().getSigdroid();
    }

    protected String composeUrl(String segment, String method) {
        // Plain concatenation: url_base ends in '/', and a segment such as "sigdroid/" ends in one
        // too, so no slash is added here.
        return ConnectionConfig.getInstance().getUrlBase() + segment + method;
    }

    /**
     * A new map holding only the token, when there is one.
     */
    protected Map<String, String> getEmptyWithCurrentToken() {
        // A fresh map per call, so a caller may add its own parameters without affecting any other
        // request.
        Map<String, String> params = new HashMap<>();
        String token = getToken();
        // With no token the map has no "token" key at all, rather than an empty value.
        if (token != null) {
            params.put("token", token);
        }
        return params;
    }

    protected String getToken() {
        return ConnectionConfig.getInstance().getUserToken();
    }

    protected <T> void post(String url, Map<String, String> params, RestCallback<T> callback,
                            Class<T> clz) {
        // Always sent as POST.
        controller.invoke(RestController.POST, params, getExclusion(),
                controller.getCallback(callback, clz), url);
    }

    protected abstract List<String> getExclusion();

    public abstract Interceptor getInterceptor();

    public interface RestCallback<T> extends RestController.RestCallback<T> {
    }
}
