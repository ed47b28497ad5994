package org.dratalia.mobile.sigmacore.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;

import org.dratalia.mobile.sigmacore.locale.UtilLocale;

/**
 * Utility class providing an easy access to {@link android.content.SharedPreferences}.
 * Also, provides access to additional preferences (such as {@link #getDebugUrl(String)}
 */
public class PreferencesWrapper {
  /**
   * Default preferences name when no name is provided in the class constructor. This file
   * should use <b>MODE_PRIVATE</b> mode.
   */
  public static final String PREFERENCES_NAME = "default_app_preferences";
  /**
   * The key to be used for retrieving the Server Timezone.
   */
  public static final String PREFERENCE_KEY_SERVER_TIMEZONE = "org.dratalia.mobile.sigmacore.last_profile.server.timezone";
  /**
   * A boolean indicating if the pinned module has been disabled by the user
   */
  public static final String PREFERENCE_KEY_ENABLED_PINNED_MODULE_USER = "org.dratalia.mobile.sigmacore.user_pinned_module_enabled";
  /**
   * The default unit name to return when the value of pinned module is invalid or not saved in the preferences file.
   */
  public static final String NO_PINNED_MODULE = "UNDEFINED";
  /**
   * The key to be used for retrieving the URL to be used for debugging purposes.
   */
  public static final String PREFERENCE_KEY_URL_DEBUG = "org.dratalia.mobile.sigmacore.url_demo";
  /**
   * The key to be used for retrieving the secret to be used for debugging purposes.
   */
  public static final String PREFERENCE_KEY_SECRETO_DEBUG = "org.dratalia.mobile.sigmacore.secreto_demo";
  /**
   * The key to be used for retrieving the last used profile
   */
  public static final String PREFERENCE_KEY_LAST_PROFILE = "org.dratalia.mobile.sigmacore.last_profile";
  /**
   * The key to be used for retrieving the last defined pinned module, if any
   */
  public static final String PREFERENCE_KEY_PINNED_MODULE = "org.dratalia.mobile.sigmacore.pinned_module";
  protected final SharedPreferences sharedPreferences;

  public PreferencesWrapper(@NonNull Context context) {
    this(null, context);
  }

  public PreferencesWrapper(String name, @NonNull Context context) {
    // A null or blank name falls back to the shared default file.
    if (name == null || name.trim().isEmpty())
      name = PREFERENCES_NAME;
    sharedPreferences = context.getSharedPreferences(
        name,
        Context.MODE_PRIVATE
    );
  }

  /**
   * Clears the debug preferences (URL and secret)
   *
   * @see #getDebugSecret(String)
   * @see #getDebugUrl(String)
   * @see #setDebugUrl(String, String)
   */
  public void clearDebugData() {
    // The URL and secret are removed in a single commit, so neither is left without the other.
    sharedPreferences.edit()
        .remove(PREFERENCE_KEY_URL_DEBUG)
        .remove(PREFERENCE_KEY_SECRETO_DEBUG)
        .apply();
  }

  /**
   * Removes the associated <i>pinned module</i> from this preference set.
   * If no pinned module has been configured, this method does nothing
   *
   * @see #pinModule(String)
   */
  public void clearPinnedModule() {
    sharedPreferences.edit()
        .remove(PREFERENCE_KEY_PINNED_MODULE)
        .apply();
  }

  /**
   * Clears the contents of the underlying {@link android.content.SharedPreferences} file,
   * except for the user locale preference.
   */
  public void clearPreferences() {
    SharedPreferences.Editor editor = sharedPreferences.edit();
    // Keys are read from the current snapshot; removals are applied together at the end.
    for (String key : sharedPreferences.getAll().keySet()) {
      // this preference is specific for the locale, let's not delete it
      if (!UtilLocale.LOCALE_PREF.equals(key)) {
        editor.remove(key);
      }
    }
    editor.apply();
  }

  /**
   * Checks whether the preference storage container has the key provided.
   *
   * @param key the key to query
   * @return {@code true} if the storage container contains a preference indexed by {@code key}. {@code false} otherwise
   * @see android.content.SharedPreferences#contains(String)
   * @see #getString(String, String)
   * @see #put(String, String)
   */
  public boolean containsKey(String key) {
    return sharedPreferences.contains(key);
  }

  /**
   * FWIW, this method returns the result of {@link SharedPreferences#getBoolean(String, boolean)}
   *
   * @param key          the key to how the preference may have been saved
   * @param defaultValue the default value to return when no entry or a malformed entry can be found
   * @return a <code>boolean</code> value found in the containing {@link SharedPreferences} instance associated with this object
   * @see #put(String, boolean)
   * @see #setDebugUrl(String, String)
   */
  public boolean getBoolean(String key, boolean defaultValue) {
    return sharedPreferences.getBoolean(key, defaultValue);
  }

  /**
   * Retrieves a <code> String</code> data for the <i>secret</i> (debugging only)
   *
   * @param defaultValue the result to return when no secret can be found on the preferences file
   * @return the default (or <code>null</code>) secret to be used when accessing the demo URL
   */
  public String getDebugSecret(String defaultValue) {
    return sharedPreferences.getString(PREFERENCE_KEY_SECRETO_DEBUG, defaultValue);
  }

  /**
   * Retrieves a <code> String</code> data for the <i>debugging URL</i>
   *
   * @param defaultValue the result to return when no URL can be found on the preferences file
   * @return the default (or <code>null</code>) URL to be used
   */
  public String getDebugUrl(String defaultValue) {
    return sharedPreferences.getString(PREFERENCE_KEY_URL_DEBUG, defaultValue);
  }

  /**
   * FWIW, this method returns the result of {@link SharedPreferences#getFloat(String, float)}
   *
   * @param key          the key to how the preference may have been saved
   * @param defaultValue the default value to return when no entry or a malformed entry can be found
   * @return a <code>float</code> value found in the containing {@link SharedPreferences} instance associated with this object
   * @see #put(String, float)
   */
  public float getFloat(String key, float defaultValue) {
    return sharedPreferences.getFloat(key, defaultValue);
  }

  /**
   * FWIW, this method returns the result of {@link SharedPreferences#getInt(String, int)}
   *
   * @param key          the key to how the preference may have been saved
   * @param defaultValue the default value to return when no entry or a malformed entry can be found
   * @return an <code>int</code> value found in the containing {@link SharedPreferences} instance associated with this object
   * @see #put(String, int)
   */
  public int getInteger(String key, int defaultValue) {
    return sharedPreferences.getInt(key, defaultValue);
  }

  /**
   * Retrieves the last used profile or <code>null</code> if there's no known profile
   *
   * @see #setLastProfile(String)
   */
  public String getLastProfile() {
    return sharedPreferences.getString(PREFERENCE_KEY_LAST_PROFILE, null);
  }

  /**
   * FWIW, this method returns the result of {@link SharedPreferences#getLong(String, long)}
   *
   * @param key          the key to how the preference may have been saved
   * @param defaultValue the default value to return when no entry or a malformed entry can be found
   * @return an <code>long</code> value found in the containing {@link SharedPreferences} instance associated with this object
   * @see #put(String, long)
   */
  public long getLong(String key, long defaultValue) {
    return sharedPreferences.getLong(key, defaultValue);
  }

  /**
   * Retrieves the last known pinned module's name or <code>#NO_PINNED_MODULE</code> if there's no
   * known pinned module. Note this method doesn't know whether the pinned module is enabled or not
   * (check with {@link #isPinnedModeEnabled()}), it only accesses this object's data.
   *
   * @return the pinned module's name associated with this preferences file. If no pinned module has been set,
   * this method will return <code>#NO_PINNED_MODULE</code>.
   * @see #isPinnedModeEnabled()
   * @see #setPinnedModeEnabled(boolean)
   */
  public String getPinnedModule() {
    return sharedPreferences.getString(PREFERENCE_KEY_PINNED_MODULE, NO_PINNED_MODULE);
  }

  /**
   * FWIW, this method returns the result of {@link SharedPreferences#getString(String, String)}
   *
   * @param key          the key to how the preference may have been saved
   * @param defaultValue the default value to return when no entry or a malformed entry can be found
   * @return a <code>String</code> value found in the containing {@link SharedPreferences} instance associated with this object
   * @see #put(String, String)
   * @see #setLastProfile(String)
   */
  public String getString(String key, String defaultValue) {
    return sharedPreferences.getString(key, defaultValue);
  }

  /**
   * A boolean indicating if the pinned module mode is enabled
   *
   * @return the stored value, {@code true} if none has been stored
   */
  public boolean isPinnedModeEnabled() {
    // Despite its name, this key stores true when the mode is enabled, and missing means enabled.
    return sharedPreferences.getBoolean("org.dratalia.mobile.sigmacore.disabled_pinned_module", true);
  }

  /**
   * A boolean indicating if the pinned module has been enabled by the user
   *
   * @return the stored value, {@code true} if none has been stored
   */
  public boolean isPinnedModeUserEnabled() {
    return sharedPreferences.getBoolean(PREFERENCE_KEY_ENABLED_PINNED_MODULE_USER, true);
  }

  /**
   * Assigns a <i>pinned module</i> to this preference instance.
   *
   * @param name the module name
   * @see #getPinnedModule()
   * @see #isPinnedModeEnabled()
   * @see #setPinnedModeEnabled(boolean)
   * @see #clearPinnedModule()
   */
  public void pinModule(String name) {
    // A null name removes the key, so getPinnedModule then returns NO_PINNED_MODULE.
    sharedPreferences.edit()
        .putString(PREFERENCE_KEY_PINNED_MODULE, name)
        .apply();
  }

  /**
   * FWIW, this method calls {@link SharedPreferences.Editor#putFloat(String, float)}
   *
   * @param key   the key to be used when saving the preference value
   * @param value the value to be saved
   * @see #getFloat(String, float)
   * @see #put(String, int)
   */
  public void put(String key, float value) {
    // apply() writes asynchronously; reads through this object see the new value at once.
    sharedPreferences.edit()
        .putFloat(key, value)
        .apply();
  }

  /**
   * FWIW, this method calls {@link SharedPreferences.Editor#putInt(String, int)}
   *
   * @param key   the key to be used when saving the preference value
   * @param value the value to be saved
   * @see #getInteger(String, int)
   * @see #put(String, float)
   */
  public void put(String key, int value) {
    sharedPreferences.edit()
        .putInt(key, value)
        .apply();
  }

  /**
   * FWIW, this method calls {@link SharedPreferences.Editor#putLong(String, long)}
   *
   * @param key   the key to be used when saving the preference value
   * @param value the value to be saved
   * @see #getLong(String, long)
   * @see #put(String, float)
   */
  public void put(String key, long value) {
    sharedPreferences.edit()
        .putLong(key, value)
        .apply();
  }

  /**
   * FWIW, this method calls {@link SharedPreferences.Editor#putString(String, String)}
   *
   * @param key   the key to be used when saving the preference value
   * @param value the value to be saved
   * @see #containsKey(String)
   * @see #getLastProfile()
   * @see #getString(String, String)
   * @see #put(String, float)
   * @see #setLastProfile(String)
   */
  public void put(String key, String value) {
    sharedPreferences.edit()
        .putString(key, value)
        .apply();
  }

  /**
   * FWIW, this method calls {@link SharedPreferences.Editor#putBoolean(String, boolean)}
   *
   * @param key   the key to be used when saving the preference value
   * @param value the value to be saved
   * @see #getBoolean(String, boolean)
   */
  public void put(String key, boolean value) {
    sharedPreferences.edit()
        .putBoolean(key, value)
        .apply();
  }

  /**
   * Removes a preference from this object's preference set.
   *
   * @see android.content.SharedPreferences#edit()
   * @see android.content.SharedPreferences.Editor#remove(String)
   * @see #put(String, String)
   */
  public void removePreference(String key) {
    sharedPreferences.edit().remove(key).apply();
  }

  /**
   * Saves the new debug URL (along with the associated <i>secret</i>) to this object's preference set.
   *
   * @param url    the URL to be saved
   * @param secret the associated secret to be used when accessing the URL
   */
  public void setDebugUrl(String url, String secret) {
    // Both values are written in one edit so the URL and secret stay paired.
    sharedPreferences.edit()
        .putString(PREFERENCE_KEY_URL_DEBUG, url)
        .putString(PREFERENCE_KEY_SECRETO_DEBUG, secret)
        .apply();
  }

  /**
   * Stores the provided {@code profile} as the last selected one.
   *
   * @see #getLastProfile()
   */
  public void setLastProfile(String profile) {
    put(PREFERENCE_KEY_LAST_PROFILE, profile);
  }

  /**
   * Enables or disables the <i>pinned module mode</i> to this object's preferences set.
   *
   * @param enabled {@code true} if the pinned module mode must be enabled, {@code false} otherwise
   * @see #getPinnedModule()
   * @see #isPinnedModeEnabled()
   * @see #pinModule(String)
   * @see #clearPinnedModule()
   */
  public void setPinnedModeEnabled(boolean enabled) {
    // This writes the same key read by isPinnedModeEnabled, with the same meaning of true as
    // enabled.
    sharedPreferences.edit()
        .putBoolean("org.dratalia.mobile.sigmacore.disabled_pinned_module", enabled)
        .apply();
  }

  /**
   * Changes the value of the {@link #PREFERENCE_KEY_ENABLED_PINNED_MODULE_USER} preference.
   */
  public void setPinnedModeUserEnabled(boolean enabled) {
    sharedPreferences.edit()
        .putBoolean(PREFERENCE_KEY_ENABLED_PINNED_MODULE_USER, enabled)
        .apply();
  }
}
