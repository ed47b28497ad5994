/*
 * Registers a module that opens a web page. Its initial fragment loads the URL of the matching
 * service found among the services of the last used profile.
 */
package org.dratalia.mobile.moodle_url;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import java.util.List;

import org.dratalia.mobile.sigmacore.integration.Module;
import org.dratalia.mobile.sigmacore.model.ident.Servicio;
import org.dratalia.mobile.sigmacore.sql.UserHelper;
import org.dratalia.mobile.sigmacore.tools.PreferencesWrapper;
import org.dratalia.mobile.sigmacore.tools.WebFragment;

public class MoodleUrlModule implements Module {

  private static final int MODULE_ID = 12;
  private static final String MODULE_KEY = "MOODLEURL";

  @Override
  public @Nullable List<String> declareDatabases() {
    return null;
  }

  @Override
  public int getModuleName() {
    return R.string.moodle_url_module_name;
  }

  @Override
  public int getModuleIcon() {
    return R.drawable.ic_public_black_36dp;
  }

  @Override
  public int getModuleID() {
    return MODULE_ID;
  }

  @Override
  public @NonNull String getModuleKey() {
    return MODULE_KEY;
  }

  @Override
  public @NonNull Fragment declareInitialFragment(Context context) {
    // Stays null when no service name matches the module key, and the fragment is still created
    // with it.
    String url = null;
    List<Servicio> servicios = UserHelper.getServicesByProfile(new PreferencesWrapper(context).getLastProfile(),
        context);
    if (servicios != null) {
      // the last matching service wins
      for (Servicio servicio : servicios) {
        // Service names are compared without regard to case, so "MoodleUrl" also matches.
        if (MODULE_KEY.equalsIgnoreCase(servicio.getServiceName())) {
          url = servicio.getUrl();
        }
      }
    }
    return WebFragment.getInstance(url, WebFragment.CERT_POLICY_IGNORE, true);
  }

  @Override
  @SuppressLint("DefaultLocale")
  public String toString() {
    // Produces "(12) MOODLEURL v2.0", formatted with the default locale.
    return String.format("(%d) %s v%s", MODULE_ID, MODULE_KEY, "2.0");
  }

}
