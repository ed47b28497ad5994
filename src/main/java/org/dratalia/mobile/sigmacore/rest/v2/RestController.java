/*
 * Builds, signs and sends the form or query requests used by the REST helpers, and routes their
 * replies back as typed callbacks. invoke copies the parameters and hashes them together with the
 * secret and endpoint name. It then joins the URL parts, builds a GET or POST request and enqueues
 * it when given a callback. getCallback turns the OkHttp response into onRestSuccess, onError or
 * onFailure, using Gson for parsing. DefaultCall holds one request's settings and, in call, merges
 * provider defaults, its own params and the token before invoking. A shared OkHttpClient and a
 * default controller live in static fields, created on first use, and an optional DebugProcessor
 * sees URLs, params and raw bodies.
 */
package org.dratalia.mobile.sigmacore.rest.v2;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringDef;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.dratalia.mobile.sigmacore.R;
import org.dratalia.mobile.sigmacore.integration.ConnectionConfig;
import org.dratalia.mobile.sigmacore.model.server.SigdroidResponse;
import org.dratalia.mobile.sigmacore.tools.PreferencesWrapper;

public class RestController {
    public static final String POST = "post";
    public static final String GET = "get";
    /**
     * Created on first use by getSharedClient and reused by every controller built without its own
     * client.
     */
    private static OkHttpClient sharedClient;
    private static RestController defaultInstance;
    private final PreferencesWrapper preferences;
    private final RestParamProvider paramProvider;
    private final ConnectivityManager connectivityManager;
    private DebugProcessor debugProcessor;
    private OkHttpClient client;

    public RestController(@NonNull Context context) {
        this(context, null, null);
    }

    public RestController(@NonNull Context context, RestParamProvider paramProvider, OkHttpClient client) {
        preferences = new PreferencesWrapper(context);
        // Null arguments fall back to a DefaultParamProvider and the shared client.
        this.paramProvider = paramProvider == null ? createParamProvider(context) : paramProvider;
        this.client = client == null ? getSharedClient(context) : client;
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        Log.v("RestController", "controller create");
    }

    private static OkHttpClient getSharedClient(Context context) {
        if (sharedClient == null)
            sharedClient = UtilRest.getDefaultClientBuilder(context).build();
        return sharedClient;
    }

    private Request buildRequest(String method, Map<String, String> params, String url) {
        Request request;
        // The method is trimmed and lowercased, so "POST" and " get " match the constants;
        // anything else throws UnsupportedOperationException.
        switch (method.trim().toLowerCase()) {
            case GET: {
                Uri.Builder uriBuilder = new Uri.Builder();
                for (String k : params.keySet())
                    uriBuilder.appendQueryParameter(k, params.get(k));
                // The query string is appended straight to the URL, which invoke has already ended
                // with '/', giving for example "base/apr/x/?a=1".
                url += uriBuilder.build().toString();
                request = new Request.Builder().url(url).build();
            }
            break;
            case POST: {
                FormBody.Builder formBuilder = new FormBody.Builder();
                for (String k : params.keySet()) {
                    String value = params.get(k);
                    // Null values are left out of the form body.
                    if (value != null) formBuilder.add(k, value);
                }

                request = new Request.Builder().url(url).post(formBuilder.build()).build();
            }
            break;
            default:
                throw new UnsupportedOperationException("invalid method " + method);
        }
        return request;
    }

    private RestParamProvider createParamProvider(Context context) {
        return new DefaultParamProvider(context);
    }

    public static RestController getDefaultInstance(Context context) {
        if (defaultInstance == null) {
            Log.v("RestController", "getDefaultInstance: no instance found, creating");
            // The application context is kept so the long-lived instance does not hold on to a
            // shorter-lived context.
            defaultInstance = new RestController(context.getApplicationContext());
        }
        return defaultInstance;
    }

    OkHttpClient getHttpClient() {
        return client;
    }

    public Map<String, String> addTokenIfAvailable(@NonNull Map<String, String> params) {
        String userToken = ConnectionConfig.getInstance().getUserToken();
        // Blank or whitespace-only tokens are skipped. The map passed in is changed and returned,
        // and any existing "token" entry is replaced.
        if (userToken != null && !userToken.trim().isEmpty())
            params.put("token", userToken);
        return params;
    }

    public <ResponseType> Callback getCallback(final RestCallback<ResponseType> restCallback, final Class<ResponseType> clz) {
        // A null callback gives a null Callback, which makes invoke build the Call without
        // enqueuing it.
        if (restCallback == null) return null;
        return new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                restCallback.onFailure(e, hasConnection());
                sendToDebug("error " + call, e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // Only 2xx statuses are parsed. Gson yields null for an empty body, which
                    // DefaultCallback reports as an error.
                    if (response.isSuccessful()) {
                        if (debugProcessor == null)
                            restCallback.onRestSuccess(new Gson().fromJson(response.body().charStream(), clz));
                        else {
                            // With a debug processor attached, the body is read into a string
                            // first. A response body can be consumed only once, and here it is
                            // needed both for parsing and for the debug data.
                            String json = response.body().string();
                            restCallback.onRestSuccess(new Gson().fromJson(json, clz));
                            sendToDebug("success", json);
                        }
                        return;
                    }
                    restCallback.onError(response.code());
                    sendToDebug("error", response);
                } finally {
                    // Closing here releases the connection on success, error status and exception
                    // alike.
                    response.close();
                }
            }
        };
    }

    public Map<String, String> getDefaultParams() {
        return paramProvider.getDefaults();
    }

    public final boolean hasConnection() {
        NetworkInfo networkInfo = connectivityManager != null ? connectivityManager.getActiveNetworkInfo() : null;
        // Returns false when the system service is missing or there is no active network. The
        // result is passed to onFailure to tell whether the failure happened while offline.
        return networkInfo != null && networkInfo.isConnectedOrConnecting();
    }

    public Call invoke(String methodType, Map<String, String> params, List<String> exclusionParams, @Nullable Callback cb, @NonNull String... url) {

        // aux is the map that gets hashed and toSend is the map that is sent. Both start as
        // copies, so the caller's map is left unchanged.
        Map<String, String> aux = new HashMap<>();
        Map<String, String> toSend = new HashMap<>();
        if (params != null) {
            aux.putAll(params);
            toSend.putAll(params);
        }

        // Excluded keys are still sent but are left out of the hash.
        if (exclusionParams != null && !exclusionParams.isEmpty())
            for (String e : exclusionParams) aux.remove(e);

        // The secret and the endpoint name enter the hash but are never sent. metodo is the last
        // URL part, for example "login" for [base, "apr", "login"].
        aux.put("secreto", preferences.getDebugSecret(ConnectionConfig.getInstance().getSecret()));
        aux.put("metodo", url[url.length - 1]);

        toSend.put("hash", UtilRest.chainDigest(aux));
        StringBuilder stringBuilder = new StringBuilder();
        // Every part is followed by '/' unless it already ends with one: [base/, apr, login] gives
        // base/apr/login/.
        for (String u : url) {
            stringBuilder.append(u);
            if (stringBuilder.charAt(stringBuilder.length() - 1) != '/') stringBuilder.append('/');
        }
        String newUrl = stringBuilder.toString();
        sendToDebug("call start", newUrl);
        sendToDebug("call params", toSend);
        Log.d("RestController", "invoke: " + newUrl);

        Request request = buildRequest(methodType, toSend, newUrl);

        Call call = client.newCall(request);
        // Enqueued only when a callback is given; otherwise the caller owns the returned Call and
        // must enqueue or execute it.
        if (cb != null)
            call.enqueue(cb);
        Log.d("RestController", "invoke: " + request);
        return call;
    }

    public void sendToDebug(String tag, Object content) {
        if (debugProcessor != null)
            debugProcessor.newData(tag, content);
    }

    public void setClient(OkHttpClient client) {
        this.client = client;
    }

    public void setDebugProcessor(DebugProcessor processor) {
        this.debugProcessor = processor;
    }

    @Retention(RetentionPolicy.SOURCE)
    @StringDef({POST, GET})
    public @interface CallMethod {
    }

    public static class DebugEvent {
        public final String data;
        public final String tag;

        public DebugEvent(String tag, String data) {
            this.tag = tag;
            this.data = data;
        }

        public static DebugEvent fromObject(String tag, Object data) {
            // Non-string payloads are rendered as pretty-printed JSON, and null becomes the text
            // "null".
            return new DebugEvent(tag, data == null ? "null" : new GsonBuilder().setPrettyPrinting().create().toJson(data));
        }
    }

    public static class DebugEventProcessor implements DebugProcessor {
        @Override
        public void newData(String tag, Object data) {
            // Strings pass through unchanged, so raw response bodies are not wrapped as JSON
            // strings again.
            if (data instanceof String)
                EventBus.getDefault().post(new DebugEvent(tag, String.valueOf(data)));
            else EventBus.getDefault().post(DebugEvent.fromObject(tag, data));
        }
    }

    public interface DebugProcessor {
        void newData(String tag, Object data);
    }

    /**
     * Settings for one request: params, exclusions, method, URL parts, and the callback with the
     * class to parse into. Setters return this for chaining.
     */
    public static class DefaultCall<ResponseType extends SigdroidResponse> {
        private Map<String, String> callParams;
        private DefaultCallback<ResponseType> callback;
        private List<String> exclusionParams;
        private String method;
        private Class<ResponseType> responseClass;
        private String[] service;

        public Call call(RestController controller) {
            if (responseClass == null)
                throw new NullPointerException("Response class may not be null");
            // DefaultParamProvider returns a new map each time, and that map is filled in place
            // here.
            Map<String, String> actualParams = controller.getDefaultParams();
            // only the keys are logged; the values may hold user tokens
            Log.d("RestController", "call: " + actualParams.keySet());
            // Call params are added after the defaults, so a call param overrides a default with
            // the same key. The token is added after both and overrides either.
            if (callParams != null)
                actualParams.putAll(callParams);
            // The method falls back to POST here when unset; RestBase.execute normally sets it
            // first from the server_default_method resource.
            return controller.invoke(method != null ? method : POST, controller.addTokenIfAvailable(actualParams), exclusionParams, controller.getCallback(callback, responseClass), service);
        }

        public Map<String, String> getCallParams() {
            return callParams;
        }

        public DefaultCallback<ResponseType> getCallback() {
            return callback;
        }

        public Class<ResponseType> getClz() {
            return responseClass;
        }

        public List<String> getExclusionParams() {
            return exclusionParams;
        }

        @CallMethod
        public String getMethod() {
            return method;
        }

        public String[] getService() {
            return service;
        }

        public DefaultCall<ResponseType> setCallParams(Map<String, String> callParams) {
            this.callParams = callParams;
            return this;
        }

        /**
         * Sets the callback and the parse class together, because call throws when the class is
         * missing.
         */
        public DefaultCall<ResponseType> setCallback(@NonNull DefaultCallback<ResponseType> callback, @NonNull Class<ResponseType> clz) {
            this.callback = callback;
            this.responseClass = clz;
            return this;
        }

        public DefaultCall<ResponseType> setDefaultMethod(Context context) {
            this.method = context.getString(R.string.server_default_method);
            return this;
        }

        public DefaultCall<ResponseType> setExclusionParams(List<String> exclusionParams) {
            this.exclusionParams = exclusionParams;
            return this;
        }

        public DefaultCall<ResponseType> setMethod(@CallMethod String method) {
            this.method = method;
            return this;
        }

        public DefaultCall<ResponseType> setResponseClass(@NonNull Class<ResponseType> clz) {
            this.responseClass = clz;
            return this;
        }

        public DefaultCall<ResponseType> setService(String... service) {
            this.service = service;
            return this;
        }
    }

    public interface RestCallback<ResponseType> {
        void onError(int code);

        void onFailure(Throwable e, boolean hasConnection);

        void onRestSuccess(ResponseType response);
    }

    public interface RestParamProvider {
        Map<String, String> getDefaults();
    }
}
