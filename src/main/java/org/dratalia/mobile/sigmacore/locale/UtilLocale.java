/*
 * Resolves and applies the app's user-chosen locale. The choice is stored in preferences under
 * LOCALE_PREF as language-country text, read back by parseLocale, and applied by wrap, which
 * ContextLocaleActivity calls from attachBaseContext. restartWithLocale saves a new choice and
 * recreates the activity so that path runs again. A lazily filled static list holds the configured
 * locales that the device also supports.
 */
package org.dratalia.mobile.sigmacore.locale;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.dratalia.mobile.sigmacore.R;
import org.dratalia.mobile.sigmacore.integration.BuildHelper;
import org.dratalia.mobile.sigmacore.tools.PreferencesWrapper;

public class UtilLocale {
    public static final String LOCALE_PREF = "user.locale";
    /**
     * Cache filled once by loadAvailableLocales; getAvailableLocales guards the fill.
     */
    private static List<Locale> availableLocales;

    /**
     * Splits at the first hyphen: es-MX gives language es and country MX, and zh-Hant-TW gives
     * language zh and country Hant-TW. Text without a hyphen becomes a language-only Locale, and
     * null gives the JVM default.
     */
    private static Locale parseLocale(String loc) {
        Locale ret = null;
        if (loc == null) ret = Locale.getDefault();
        else if (loc.contains("-")) ret = new Locale(loc.substring(0, loc.indexOf("-")),
                loc.substring(loc.indexOf("-") + 1, loc.length()));
        else ret = new Locale(loc);
        return ret != null ? ret : Locale.getDefault();
    }

    private static void loadAvailableLocales(Context ctx) {
        List<Locale> actualLocales = Arrays.asList(Locale.getAvailableLocales());
        String[] strings = ctx.getResources().getStringArray(R.array.available_locales);
        List<Locale> newLocales = new ArrayList<>(strings.length);
        for (String loc : strings) {
            Locale parsed = parseLocale(loc);
            // List.contains uses Locale.equals, so a configured entry is kept only when the device
            // offers exactly the same locale, country and variant included.
            if (actualLocales.contains(parsed)) newLocales.add(parsed);
            else {
                if (BuildHelper.get().DEBUG) Log.w("UtilLocale", "initLocales: "
                        + parsed + " not found on device");
            }
        }
        if (BuildHelper.get().DEBUG) Log.v("UtilLocale", "initLocales: " + newLocales.size() +
                " out of " + strings.length + " locales found");
        availableLocales = newLocales;
    }

    private static void persistLocale(Locale loc, ContextLocaleActivity ctx) {
        // A locale without a country is stored as, say, fr-, which parseLocale reads back as
        // language fr with an empty country.
        new PreferencesWrapper(ctx).put(LOCALE_PREF, loc.getLanguage() + "-" + loc.getCountry());
        // Recreating runs attachBaseContext again, which reads the value just stored.
        ctx.recreate();
    }

    /**
     * Synchronized so concurrent first calls load the cache once; later calls return the same
     * list.
     */
    public static synchronized List<Locale> getAvailableLocales(Context ctx) {
        if (availableLocales == null) {
            if (BuildHelper.get().DEBUG) Log.v("UtilLocale", "getAvailableLocales: " +
                    "no cache found, calculating actual locales");
            loadAvailableLocales(ctx);
        }
        return availableLocales;
    }

    public static Context getContextWithLocale(Context ctx) {
        Locale loc = parseLocale(new PreferencesWrapper(ctx).getString(LOCALE_PREF,
                ctx.getString(R.string.default_locale)));
        Log.v("UtilLocale", "getContextWithLocale: locale = " + loc);
        return wrap(ctx, loc);
    }

    public static Locale getCurrentLocale(Context ctx) {
        return parseLocale(new PreferencesWrapper(ctx).getString(LOCALE_PREF,
                ctx.getString(R.string.default_locale)));
    }

    public static Context wrap(Context context, Locale newLocale) {
        Resources res = context.getResources();
        Configuration configuration = res.getConfiguration();
        // Changes the JVM-wide default too, not only this context's configuration.
        Locale.setDefault(newLocale);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            configuration.setLocale(newLocale);
            LocaleList localeList = new LocaleList(newLocale);
            LocaleList.setDefault(localeList);
            configuration.setLocales(localeList);
            // From API 24 the locale list is set as well, and a new context built from the changed
            // configuration is used.
            context = context.createConfigurationContext(configuration);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            configuration.setLocale(newLocale);
            context = context.createConfigurationContext(configuration);
        } else {
            configuration.locale = newLocale;
            // Before API 17 there is no configuration context, so the existing Resources are
            // updated in place.
            context.getResources().updateConfiguration(configuration, res.getDisplayMetrics());
        }
        return new ContextWrapper(context);
    }

    public static class ContextLocaleActivity extends AppCompatActivity {

        @Override
        protected void attachBaseContext(Context newBase) {
            super.attachBaseContext(UtilLocale.getContextWithLocale(newBase));
        }

        public void restartWithLocale(Locale newLocale) {
            persistLocale(newLocale, this);
        }
    }
}
