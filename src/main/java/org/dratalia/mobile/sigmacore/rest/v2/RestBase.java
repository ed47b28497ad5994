/*
 * Base class for the REST helpers; it holds a RestController, the connection config and a Gson
 * instance. It turns a DefaultCall plus URL parts into a running request. execute validates the
 * call and fills in a default method and the composed service URL when they are unset. It then
 * lets the call merge its parameters and enqueue through the controller. Helpers that need more
 * control reach the controller and client directly.
 */
package org.dratalia.mobile.sigmacore.rest.v2;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;

import com.google.gson.Gson;

import okhttp3.Call;
import okhttp3.OkHttpClient;

import org.dratalia.mobile.sigmacore.integration.ConnectionConfig;

public class RestBase {
    private final ConnectionConfig connectionConfig;
    protected final RestController mController;
    private final Gson gson;
    protected Context context;

    public RestBase(Context context) {
        this(context, null, null);
    }

    public RestBase(Context context, RestController.RestParamProvider paramProvider, OkHttpClient client) {
        this.context = context.getApplicationContext();
        connectionConfig = ConnectionConfig.getInstance();
        // With neither a param provider nor a client, every helper shares the one default
        // controller. Either override builds a private controller instead, and setDebugProcessor
        // then affects only that one.
        boolean override = paramProvider != null || client != null;
        if (override)
            Log.v("RestBase", getClass().getSimpleName() + ": override detected, building controller");
        mController = override ? new RestController(context, paramProvider, client) : RestController.getDefaultInstance(context);
        gson = new Gson();
    }

    private void validateCall(RestController.DefaultCall call, String... urlParts) {
        if (call == null)
            throw new NullPointerException("call may not be null");
        if (urlParts == null)
            throw new NullPointerException("url may not be null");
        if (urlParts.length == 0)
            throw new IllegalStateException("url may not be empty");
        // Values already set on the call win and only missing ones are filled, so a call with its
        // own service ignores urlParts.
        if (call.getMethod() == null) call.setDefaultMethod(context);
        if (call.getService() == null) call.setService(composeUrl(urlParts));
    }

    protected String[] composeUrl(String... urlParts) {
        // Prepends the base URL: ["apr", "login"] becomes [base, "apr", "login"].
        String[] newArray = new String[urlParts.length + 1];
        newArray[0] = connectionConfig.getUrlBase();
        System.arraycopy(urlParts, 0, newArray, 1, urlParts.length);
        return newArray;
    }

    protected final Call execute(@NonNull RestController.DefaultCall call, @NonNull String... urlParts) {
        validateCall(call, urlParts);
        return call.call(mController);
    }

    protected <E> E extractResponse(Call call, Class<E> clz) throws Exception {
        // Runs the call synchronously on the calling thread, so it fits only a Call that has not
        // been enqueued and a thread other than the main one.
        return gson.fromJson(call.execute().body().charStream(), clz);
    }

    protected final String getApr() {
        return connectionConfig.getApr();
    }

    protected final OkHttpClient getClient() {
        return mController.getHttpClient();
    }

    protected final String getSigdroid() {
        return connectionConfig.getSigdroid();
    }

    public void sendToDebug(String tag, Object content) {
        mController.sendToDebug(tag, content);
    }

    public void setDebugProcessor(RestController.DebugProcessor processor) {
        mController.setDebugProcessor(processor);
    }
}
