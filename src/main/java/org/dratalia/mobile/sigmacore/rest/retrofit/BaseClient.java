/*
 * Base for REST clients: it builds signed form parameters, resolves Retrofit service proxies and
 * turns call outcomes into EventBus events. A subclass gets a ParamBuilder, adds fields, names the
 * remote method with setService and calls create, which merges defaults and the user token and
 * appends a hash. It then hands the service's Call and a success and an error event to execute.
 * Work that must follow a response, such as writing a file, goes into an AfterJob, which
 * OnResponseTask runs before posting one of its two events.
 */
package org.dratalia.mobile.sigmacore.rest.retrofit;

import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.util.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.dratalia.mobile.sigmacore.integration.BuildHelper;
import org.dratalia.mobile.sigmacore.integration.ConnectionConfig;
import org.dratalia.mobile.sigmacore.model.server.SigdroidResponse;
import org.dratalia.mobile.sigmacore.rest.DefaultParamProvider;
import org.dratalia.mobile.sigmacore.rest.EventCallback;
import org.dratalia.mobile.sigmacore.rest.ParamProvider;
import org.dratalia.mobile.sigmacore.rest.ServerErrorEvent;
import org.dratalia.mobile.sigmacore.rest.ServerSuccessEvent;
import org.dratalia.mobile.sigmacore.rest.UtilRest;

import retrofit2.Call;

public abstract class BaseClient<T> {
    protected static final BuildHelper buildInfo = BuildHelper.get();
    private final ParamProvider paramProvider;
    protected final T mainService;
    /**
     * Read when the object is built. A non-null service class is resolved in the constructor, so
     * RetrofitHelper.init has to run before any client is created.
     */
    private final RetrofitHelper helper = RetrofitHelper.getHelper();

    public BaseClient(Context context) {
        this(context, null);
    }

    public BaseClient(Context context, Class<T> clazz) {
        paramProvider = new DefaultParamProvider(context);
        if (clazz != null) {
            mainService = helper.getService(clazz);
        } else {
            mainService = null;
        }
    }

    public BaseClient(Context context, Class<T> clazz, ParamProvider paramProvider) {
        this.paramProvider = paramProvider;
        if (clazz != null) {
            mainService = helper.getService(clazz);
        } else {
            mainService = null;
        }
    }

    /**
     * The hash is computed over a copy of params that leaves out the excluded keys and adds the
     * method name and shared secret. Only the hash is written back, so metodo and secreto are not
     * sent. For example, {usuario, password, token} with exclusion [password] is hashed as
     * {usuario, token, metodo, secreto}.
     */
    private static void addHash(Map<String, String> params, List<String> exclusion,
                                String service) {
        final Map<String, String> mapHash = new HashMap<>(params);
        if (exclusion != null && !exclusion.isEmpty()) {
            for (String param : exclusion) {
                mapHash.remove(param);
            }
        }
        mapHash.put("metodo", service);
        mapHash.put("secreto", ConnectionConfig.getInstance().getSecret());
        params.put("hash", UtilRest.generarHash(mapHash));
    }

    /**
     * Drops one trailing slash so the base joins the '/'-prefixed service paths without a double
     * slash: 'apr/' becomes 'apr', while 'apr//' only becomes 'apr/'. Null and empty input come
     * back unchanged.
     */
    protected static String clean(String addr) {
        if (addr != null && !addr.isEmpty() && addr.charAt(addr.length() - 1) == '/') {
            addr = addr.substring(0, addr.length() - 1);
        }
        return addr;
    }

    protected static String getApr() {
        return clean(ConnectionConfig.getInstance().getApr());
    }

    protected static String getSigdroid() {
        return clean(ConnectionConfig.getInstance().getSigdroid());
    }

    protected final <R extends SigdroidResponse, S extends ServerSuccessEvent<R>,
            E extends ServerErrorEvent> void execute(Call<R> call, S success, E error) {
        if (buildInfo.DEBUG) {
            Log.d("retrofit", "execute: " + call.request());
        }
        call.enqueue(new EventCallback<>(success, error));
    }

    protected ParamBuilder getBuilder() {
        return new ParamBuilder(this);
    }

    protected final <R> R getService(Class<R> clazz) {
        return helper.getService(clazz);
    }

    /**
     * The token is added only when ConnectionConfig holds one, so a request made before login goes
     * out without a token key.
     */
    protected final Map<String, String> tokenDefaults() {
        final Map<String, String> params = paramProvider.getDefaults();
        final String token = ConnectionConfig.getInstance().getUserToken();
        if (token != null) {
            params.put("token", token);
        }
        return params;
    }

    /**
     * run executes on a background thread. onPostExecute then runs on the main thread and posts
     * the success or the error event, chosen by the flag that run left behind. Only the first job
     * passed in is used.
     */
    public static class OnResponseTask extends AsyncTask<AfterJob, Void, AfterJob> {
        public static void post(Object obj, boolean sticky) {
            if (sticky) { //noinspection unchecked
                EventBus.getDefault().postSticky(obj);
            } else {
                EventBus.getDefault().post(obj);
            }
        }

        @Override
        protected AfterJob doInBackground(AfterJob... params) {
            if (buildInfo.DEBUG) {
                Log.v("OnResponseTask", "job start");
            }
            ////subclase implementa trabajo///
            params[0].run();
            if (buildInfo.DEBUG) {
                Log.v("OnResponseTask", "job end");
            }
            return params[0];
        }

        @Override
        protected void onPostExecute(AfterJob job) {
            Object obj;
            if (job.success) {
                if (buildInfo.DEBUG) {
                    Log.v("OnResponseTask", "success");
                }
                obj = job.successEvent;
            } else {
                if (buildInfo.DEBUG) {
                    Log.v("OnResponseTask", "error");
                }
                obj = job.errorEvent;
            }
            post(obj, job.sticky);
        }
    }

    /**
     * The success flag starts false, so run must set it to true for the success event to be
     * posted; otherwise the error event goes out.
     */
    public static abstract class AfterJob<S extends ServerSuccessEvent<?>,
            E extends ServerErrorEvent> {
        protected final S successEvent;
        protected final E errorEvent;
        protected boolean success;
        private boolean sticky;

        public AfterJob(@NonNull S success, @NonNull E error) {
            successEvent = success;
            errorEvent = error;
        }

        public abstract void run();

        public void setSticky(boolean sticky) {
            this.sticky = sticky;
        }
    }

    /**
     * setService is required, and create works only once; a second call throws rather than signing
     * a map that already holds a hash.
     */
    protected static class ParamBuilder {
        private final Map<String, String> params = new HashMap<>();
        private final BaseClient client;
        private List<String> exclusion;
        private String service;
        private boolean unused;

        protected ParamBuilder(BaseClient client) {
            this.client = client;
            unused = true;
        }

        public ParamBuilder add(String param, String value) {
            params.put(param, value);
            return this;
        }

        /**
         * Defaults and the token are merged after the caller's fields, so a caller key with the
         * same name is overwritten before hashing. The builder's own map is returned.
         */
        public Map<String, String> create() {
            if (service == null) {
                throw new IllegalStateException("missing mainService");
            }
            if (!unused) {
                throw new IllegalStateException("already built");
            }
            params.putAll(client.tokenDefaults());
            addHash(params, exclusion, service);
            unused = false;
            if (buildInfo.DEBUG) {
                Log.v("ParamBuilder", service + " " + params.keySet());
            }
            return params;
        }

        public ParamBuilder setExclusion(List<String> exclusion) {
            this.exclusion = exclusion;
            return this;
        }

        public ParamBuilder setService(String service) {
            this.service = service;
            return this;
        }
    }
}
