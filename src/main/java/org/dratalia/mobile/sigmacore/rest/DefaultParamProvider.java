/*
 * Builds a fresh map of default string parameters on each getDefaults call. The app version name
 * and code are read once at construction, platform and device values come from Build, the locale
 * comes from a stored preference or the device default, and profile and external-connection
 * entries are added only when present.
 */
package org.dratalia.mobile.sigmacore.rest;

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

public class DefaultParamProvider implements ParamProvider {

	private final String appVersion;
	private final String appVersionCode;
	protected final PreferencesWrapper preferences;

	/**
	 * If package info can't be read, the error is logged and the versions fall back to an empty
	 * name and code -1 rather than failing construction.
	 */
	public DefaultParamProvider(Context context) {
		PackageInfo packageInfo = null;
		try {
			packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (Exception e) {
			Log.e("DefaultParamProvider", "", e);
		}

		appVersion = packageInfo != null ? packageInfo.versionName : "";
		appVersionCode = packageInfo != null ? String.valueOf(packageInfo.versionCode) : "-1";

		preferences = new PreferencesWrapper(context);
	}

	private Locale getLocale() {
		Locale locale;

		// A tag such as pt-BR is split at its first hyphen into language pt and country BR; a tag
		// with no hyphen gives a language-only locale whose country is empty, so pais is then sent
		// empty.
		String localeTag = preferences.getString("INTERNAL_LOCALE_API", "");
		if (localeTag.isEmpty())
			locale = Locale.getDefault();
        else if (localeTag.contains("-")) {
			String language = localeTag.substring(0, localeTag.indexOf("-"));
			String country = localeTag.substring(localeTag.indexOf("-") + 1, localeTag.length());
			locale = new Locale(language, country);
        } else {
			locale = new Locale(localeTag);
		}

		return locale == null ? Locale.getDefault() : locale;
	}

	@SuppressLint("HardwareIds")
	@Override
	public Map<String, String> getDefaults() {
		Locale locale = getLocale();

		Map<String, String> map = new HashMap<>();
		map.put("multi", "true");
		map.put("av", appVersion);
		map.put("avc", appVersionCode);
		map.put("sv", Build.VERSION.RELEASE);
		map.put("os", "ANDROID");
		map.put("pais", locale.getCountry());
		map.put("idioma", locale.getLanguage());
		map.put("nid", Build.SERIAL);

		String perfilActivo = preferences.getLastProfile();
		if (perfilActivo != null && !perfilActivo.isEmpty()) {
			map.put("perfilActivo", perfilActivo);
		}

		// The pocket entries are added only when the shared ConnectionConfig instance has EXTERNAL
		// set.
		ConnectionConfig config = ConnectionConfig.getInstance();
		if (config.EXTERNAL) {
			map.put("pocket", "true");
			map.put("pocket_id", config.getUserID());
			map.put("pocket_token", config.getUserToken());
		}

		return map;
	}

}
