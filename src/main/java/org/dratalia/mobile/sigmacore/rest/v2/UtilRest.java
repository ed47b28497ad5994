/*
 * Builds OkHttp client builders with timeouts from app resources and, when a keystore asset is
 * named, a trust store loaded from that asset. It also computes an MD5 hex digest over a map's
 * values ordered by key. getDefaultClientBuilder reads the keystore name and hands off to
 * installTrustManager, which goes through loadTrustManagers and createSocketFactory. chainDigest
 * joins the sorted values with "~" and hashes them through md5 and toHex. A shared ParamProvider
 * with empty defaults is also exposed.
 */
package org.dratalia.mobile.sigmacore.rest.v2;

import android.content.Context;
import android.util.Log;

import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;

import org.dratalia.mobile.sigmacore.R;
import org.dratalia.mobile.sigmacore.integration.BuildHelper;
import org.dratalia.mobile.sigmacore.rest.ParamProvider;

public class UtilRest {

    private static String md5(String s) {
        MessageDigest digest = null;
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            /*This MUST Never happen*/
            throw new RuntimeException(e);
        }
        digest.reset();
        // getBytes uses the platform default charset, so for non-ASCII text the digest depends on
        // that charset.
        digest.update(s.getBytes());
        return toHex(digest.digest());
    }

    /**
     * Only values enter the chain, never keys, in key order, so insertion order does not matter;
     * e.g. {b="2", a="1"} gives the chain "1~2" before hashing, and a null value is appended as
     * the text "null".
     */
    static String chainDigest(Map<String, String> param) {
        List<String> values = valuesSortedByKey(param);

        StringBuilder chain = new StringBuilder();
        for (int i = 0; i < values.size(); i++) {
            // The separator goes only between values, with none leading or trailing.
            if (i > 0) {
                chain.append("~");
            }
            chain.append(values.get(i));
        }
        // The plain chain is logged only in internal builds.
        if (BuildHelper.get().INTERNAL) {
            Log.d("UtilRest", "chain: " + chain);
        }
        return md5(chain.toString());
    }

    /**
     * Each byte is masked to 0..255 so negative bytes don't sign-extend, and values below 0x10 get
     * a leading zero so every byte yields exactly two characters; e.g. -1 becomes 255 and then
     * "ff", and 10 becomes "0a".
     */
    private static String toHex(byte[] bytes) {
        StringBuilder hex = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            int i = b & 0xff;
            if (i < 0x10) {
                hex.append('0');
            }
            hex.append(Integer.toHexString(i));
        }
        return hex.toString().toLowerCase();
    }

    /**
     * No key managers are given, so no client certificate is offered, and a null random source
     * makes the default one be used; only the passed trust managers decide which server
     * certificates are accepted.
     */
    private static SSLSocketFactory createSocketFactory(TrustManager[] trustManagers) {
        SSLContext sslContext = null;
        try {
            sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, trustManagers, null);
        } catch (NoSuchAlgorithmException | KeyManagementException e) {
            //this MUST never happen
            throw new RuntimeException(e);
        }
        return sslContext.getSocketFactory();
    }

    /**
     * The stream is read as a BKS keystore unlocked with the given password. Any failure,
     * including a null password, surfaces as a RuntimeException.
     */
    private static TrustManager[] loadTrustManagers(InputStream serverKeystoreISTM, String serverKeystoreKey) {
        TrustManager[] trustManagers = null;
        KeyStore keyStore = null;
        try {
            keyStore = KeyStore.getInstance("BKS");
            keyStore.load(serverKeystoreISTM, serverKeystoreKey.toCharArray());
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init(keyStore);
            trustManagers = factory.getTrustManagers();
            // This check ensures installTrustManager's cast of element 0 to X509TrustManager
            // holds.
            if (trustManagers == null
                    || trustManagers.length != 1 || !(trustManagers[0] instanceof X509TrustManager)) {
                throw new IllegalStateException("Unexpected default trust managers:"
                        + Arrays.toString(trustManagers));
            }
        } catch (Throwable e) {
            throw new RuntimeException(e);
        }
        return trustManagers;
    }

    /**
     * Keys are sorted in natural String order, which is case-sensitive, so "B" comes before "a".
     */
    private static List<String> valuesSortedByKey(Map<String, String> param) {
        List<String> values = new ArrayList<>();

        List<String> keys = new ArrayList<>(param.keySet());
        Collections.sort(keys);
        for (int i = 0; i < keys.size(); i++) {
            values.add(param.get(keys.get(i)));
        }

        return values;
    }

    /**
     * The builder is returned unbuilt so callers can add settings. An empty keystore name leaves
     * the platform's default trust in place. The three timeouts are integer resources read as
     * seconds.
     */
    public static OkHttpClient.Builder getDefaultClientBuilder(Context context) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        String serverKeystoreName = context.getString(R.string.server_keystore_name);
        String serverKeystoreKey = context.getString(R.string.server_keystore_key);

        if (!serverKeystoreName.isEmpty()) {
            UtilRest.installTrustManager(context, builder, serverKeystoreName, serverKeystoreKey);
        }

        builder.connectTimeout(context.getResources().getInteger(R.integer.core_connect_timeout_seconds),
                TimeUnit.SECONDS)
                .readTimeout(context.getResources().getInteger(R.integer.core_read_timeout_seconds),
                        TimeUnit.SECONDS)
                .writeTimeout(context.getResources().getInteger(R.integer.core_write_timeout_seconds),
                        TimeUnit.SECONDS);
        return builder;
    }

    /**
     * The instance is created lazily by the holder class. Each getDefaults call returns a new
     * empty HashMap, so callers may change it freely.
     */
    public static ParamProvider getEmptyParamProvider() {
        return EmptyParamProvider.Holder.INSTANCE;
    }

    /**
     * Any failure, such as a missing asset, a wrong password or unexpected trust managers, is
     * logged only in debug builds, and the builder is returned unchanged with default trust. The
     * same builder is returned for chaining.
     */
    public static OkHttpClient.Builder installTrustManager(Context context, OkHttpClient.Builder builder, String serverKeystoreName, String serverKeystoreKey) {
        try {
            TrustManager trustManagers[] = loadTrustManagers(context.getAssets().open(serverKeystoreName), serverKeystoreKey);
            X509TrustManager trustManager = (X509TrustManager) trustManagers[0];
            // OkHttp takes the X509TrustManager together with the socket factory built from the
            // same array.
            builder.sslSocketFactory(createSocketFactory(trustManagers), trustManager);
        } catch (Throwable e) {
            if (BuildHelper.get().DEBUG) {
                Log.e("UtilRest", "installTrustManager: ", e);
            }
        }
        return builder;
    }

    private static class EmptyParamProvider implements ParamProvider {
        @Override
        public Map<String, String> getDefaults() {
            return new HashMap<>();
        }

        private static class Holder {
            static final ParamProvider INSTANCE = new EmptyParamProvider();
        }
    }
}
