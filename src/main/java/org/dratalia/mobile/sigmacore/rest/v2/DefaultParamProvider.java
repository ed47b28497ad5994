/*
 * Supplies the parameters every request carries: app version name and code, OS version, device
 * locale and serial. It also adds the last stored profile when one exists, and the pocket
 * credentials when the connection config marks the session as external. Version info is read once
 * in the constructor; everything else is read again on each getDefaults call.
 */
package org.dratalia.mobile.sigmacore.rest.v2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.util.Log;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.dratalia.mobile.sigmacore.integration.ConnectionConfig;
import org.dratalia.mobile.sigmacore.tools.PreferencesWrapper;

public class DefaultParamProvider implements RestController.RestParamProvider {
    protected final PreferencesWrapper preferences;
    private final String appVersionCode;
    private final String appVersionName;

    public DefaultParamProvider(Context context) {
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            Log.e("DefaultParamProvider", "", e);
        }
        // If the package lookup fails, the version name falls back to an empty string and the
        // version code to "-1".
        appVersionName = packageInfo != null ? packageInfo.versionName : "";
        appVersionCode = packageInfo != null ? String.valueOf(packageInfo.versionCode) : "-1";
        preferences = new PreferencesWrapper(context);
    }

    @SuppressLint("HardwareIds")
    @Override
    public Map<String, String> getDefaults() {
        Locale locale = Locale.getDefault();

        // A new map is built on each call because DefaultCall.call adds call parameters and the
        // token straight into the returned map.
        Map<String, String> defaultParams = new HashMap<>();
        defaultParams.put("multi", "true");
        defaultParams.put("av", appVersionName);
        defaultParams.put("avc", appVersionCode);
        defaultParams.put("sv", Build.VERSION.RELEASE);
        defaultParams.put("os", "ANDROID");
        defaultParams.put("pais", locale.getCountry());
        defaultParams.put("idioma", locale.getLanguage());
        defaultParams.put("nid", Build.SERIAL);

        String perfilActivo = preferences.getLastProfile();
        // A null or empty profile leaves the key out rather than sending an empty value.
        if (perfilActivo != null && !perfilActivo.isEmpty())
            defaultParams.put("perfilActivo", perfilActivo);

        ConnectionConfig config = ConnectionConfig.getInstance();
        if (config.EXTERNAL) {
            defaultParams.put("pocket", "true");
            defaultParams.put("pocket_id", config.getUserID());
            defaultParams.put("pocket_token", config.getUserToken());
        }
        return defaultParams;
    }
}
