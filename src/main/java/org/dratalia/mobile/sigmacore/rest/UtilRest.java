/*
 * Static helpers for REST calls. generarHash turns a parameter map into an MD5 hex digest of its
 * values ordered by key. getDefaultClientBuilder prepares an OkHttp builder with resource-driven
 * timeouts and, when a keystore asset is named, uses installTrustManager to chain
 * loadTrustManagers and createSslSocketFactory and swallow their failures.
 */
package org.dratalia.mobile.sigmacore.rest;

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
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient.Builder;

import org.dratalia.mobile.sigmacore.R;

public class UtilRest {

    private static String md5Hex(String message) {
        MessageDigest md = null;
        try {
            md = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
        md.reset();
        // Encodes the text with the platform default charset, so non-ASCII values hash according
        // to that charset.
        md.update(message.getBytes());
        return toHex(md.digest());
    }

    private static String toHex(byte bytes[]) {
        StringBuilder strbuf = new StringBuilder(bytes.length * 2);
        for (int i = 0; i < bytes.length; i++) {
            // Masking with 0xff turns a negative byte such as -1 into 255, and values under 16 get
            // a leading zero so every byte yields exactly two hex digits; for example, 10 becomes
            // 0a.
            int value = bytes[i] & 0xff;
            if (value < 16) {
                strbuf.append('0');
            }
            strbuf.append(Integer.toHexString(value));
        }
        return strbuf.toString().toLowerCase();
    }

    private static List<String> sortedValues(Map<String, String> params) {
        List<String> list = new ArrayList<String>();
        List<String> keys = new ArrayList<>(params.keySet());
        // Keys sort in natural String order, which is case-sensitive, so uppercase letters come
        // first and Z sorts ahead of a.
        Collections.sort(keys);
        for (int i = 0; i < keys.size(); i++) {
            list.add(params.get(keys.get(i)));
        }
        return list;
    }

    private static SSLSocketFactory createSslSocketFactory(TrustManager[] trustManagers) {
        SSLContext sslContext;
        try {
            sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, trustManagers, null);
        } catch (NoSuchAlgorithmException | KeyManagementException e) {
            throw new RuntimeException(e);
        }
        return sslContext.getSocketFactory();
    }

    private static TrustManager[] loadTrustManagers(InputStream stream, String keystorePassword) {
        try {
            // The keystore must be in BKS format; any load or factory failure is rethrown wrapped
            // in a RuntimeException.
            KeyStore trusted = KeyStore.getInstance("BKS");
            trusted.load(stream, keystorePassword.toCharArray());

            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init(trusted);
            TrustManager trustManagers[] = trustManagerFactory.getTrustManagers();

            // installTrustManager casts the first entry to X509TrustManager, so anything other
            // than exactly one such manager is rejected here.
            if (trustManagers == null || trustManagers.length != 1 || !(trustManagers[0] instanceof X509TrustManager)) {
                throw new IllegalStateException("Unexpected default trust managers:" + Arrays.toString(trustManagers));
            }
            return trustManagers;
        } catch (Throwable e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Only the values take part, joined with ~ in key order: {b=2, a=1} becomes 1~2 before
     * hashing, and a null value is appended as the text null.
     */
    public static String generarHash(Map<String, String> params) {
        List<String> values = sortedValues(params);
        StringBuilder strb = new StringBuilder();
        for (int i = 0; i < values.size(); i++) {
            if (i > 0) {
                strb.append("~");
            }
            strb.append(values.get(i));
        }
        return md5Hex(strb.toString());
    }

    public static Builder getDefaultClientBuilder(final Context context) {
        Builder builder = new Builder();

        String serverKeystoreName = context.getString(R.string.server_keystore_name);
        String serverKeystoreKey = context.getString(R.string.server_keystore_key);

        // An empty keystore name resource leaves the builder on the platform's default trust.
        if (!serverKeystoreName.isEmpty()) {
            installTrustManager(context, builder, serverKeystoreName, serverKeystoreKey);
        }

        builder.connectTimeout(context.getResources().getInteger(R.integer.core_connect_timeout_seconds), TimeUnit.SECONDS)
               .readTimeout(context.getResources().getInteger(R.integer.core_read_timeout_seconds), TimeUnit.SECONDS)
               .writeTimeout(context.getResources().getInteger(R.integer.core_write_timeout_seconds), TimeUnit.SECONDS);

        return builder;
    }

	public static Builder installTrustManager(Context context, Builder builder, String keystoreName, String pass) {
		try {
			// The trust manager is passed along with the factory so that OkHttp uses the same
			// trust rules the factory was built from.
			TrustManager trustManagers[] = UtilRest.loadTrustManagers(context.getAssets().open(keystoreName), pass);
			X509TrustManager trustManager = (X509TrustManager) trustManagers[0];

			builder.sslSocketFactory(UtilRest.createSslSocketFactory(trustManagers), trustManager);
		} catch (Throwable e) {
			Log.e("UtilRest", "installTrustManager: ", e);
		}
		return builder;
	}

}
