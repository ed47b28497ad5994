/*
 * Holds the single process-wide Retrofit instance that turns service interfaces into HTTP proxies,
 * using UtilRest's default OkHttp client and Gson for response bodies. init creates the instance
 * and getHelper returns it; getHelper returns null until init has run.
 */
package org.dratalia.mobile.sigmacore.rest.retrofit;

import android.content.Context;

import okhttp3.OkHttpClient;

import org.dratalia.mobile.sigmacore.integration.ConnectionConfig;
import org.dratalia.mobile.sigmacore.rest.UtilRest;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitHelper {
    private static RetrofitHelper instance;
    private final Retrofit retrofit;

    /**
     * The base URL is read from ConnectionConfig once, here, so a later config change takes effect
     * only after init runs again.
     */
    private RetrofitHelper(Context context) {
        final ConnectionConfig config = ConnectionConfig.getInstance();
        final OkHttpClient client = UtilRest
                .getDefaultClientBuilder(context.getApplicationContext())
                .build();
        retrofit = new Retrofit.Builder()
                .baseUrl(config.getUrlBase())
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }

    public static RetrofitHelper getHelper() {
        return instance;
    }

    public static void init(Context context) {
        instance = new RetrofitHelper(context);
    }

    public <E> E getService(Class<E> clazz) {
        if (getHelper() == null) {
            throw new IllegalStateException("initialize client first");
        }
        return retrofit.create(clazz);
    }
}
