/*
 * Registers the configuration screen as a Module. It supplies label and icon resources, the fixed
 * key "CONFIGURATION" and ID -1, declares no databases, and builds a new ConfigFragment whenever
 * its initial fragment is requested.
 */
package org.dratalia.mobile.academicmobile.modules;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import java.util.List;

import org.dratalia.mobile.academicmobile.R;
import org.dratalia.mobile.academicmobile.main.fragments.ConfigFragment;
import org.dratalia.mobile.sigmacore.integration.Module;

public class ConfigurationModule implements Module {
    private static final String MODULE_KEY = "CONFIGURATION";

    @Override
    public int getModuleName() {
        return R.string.op_nav_config;
    }

    @Override
    public int getModuleIcon() {
        return R.drawable.ic_settings_black_36dp;
    }

    @Override
    public int getModuleID() {
        // Negative ID, distinct from AboutModule's -2.
        return -1;
    }

    @Nullable
    @Override
    public List<String> declareDatabases() {
        // Null here means the module needs no databases, as the @Nullable return allows.
        return null;
    }

    @NonNull
    @Override
    public String getModuleKey() {
        return MODULE_KEY;
    }

    @NonNull
    @Override
    public Fragment declareInitialFragment(Context ctx) {
        return new ConfigFragment();
    }
}
