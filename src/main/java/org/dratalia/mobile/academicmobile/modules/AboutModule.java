/*
 * Registers the About screen as a Module. It supplies label and icon resources, the fixed key
 * "ABOUT" and ID -2, declares no databases, and builds a fresh AboutFragment each time its initial
 * fragment is requested.
 */
package org.dratalia.mobile.academicmobile.modules;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import java.util.List;

import org.dratalia.mobile.academicmobile.R;
import org.dratalia.mobile.academicmobile.main.fragments.AboutFragment;
import org.dratalia.mobile.sigmacore.integration.Module;

public class AboutModule implements Module {
    private static final String MODULE_KEY = "ABOUT";

    @Override
    public int getModuleName() {
        return R.string.op_nav_about;
    }

    @Override
    public int getModuleIcon() {
        return R.drawable.ic_info_black_36dp;
    }

    @Override
    public int getModuleID() {
        // Negative ID, distinct from ConfigurationModule's -1.
        return -2;
    }

    @Nullable
    @Override
    public List<String> declareDatabases() {
        // Returning null declares no databases for this module, which the @Nullable contract
        // permits.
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
        return new AboutFragment();
    }
}
