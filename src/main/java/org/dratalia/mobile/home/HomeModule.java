/*
 * Describes the home screen as a pluggable module: its fixed id 6 and key HOME, its name and icon
 * resources, the single database "home.db" it declares, and the fragment shown when the module
 * opens.
 */
package org.dratalia.mobile.home;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import java.util.Collections;
import java.util.List;

import org.dratalia.mobile.home.view.HomeFragment;
import org.dratalia.mobile.sigmacore.integration.Module;

public class HomeModule implements Module {

    public static final int MODULE_ID = 6;
    public static final String MODULE_KEY = "HOME";

    @Override
    @Nullable
    public List<String> declareDatabases() {
        return Collections.singletonList("home.db");
    }

    @Override
    public int getModuleName() {
        return R.string.module_home;
    }

    @Override
    public int getModuleIcon() {
        return R.drawable.ic_widgets_black_36dp;
    }

    @Override
    public int getModuleID() {
        return MODULE_ID;
    }

    @NonNull
    @Override
    public String getModuleKey() {
        return MODULE_KEY;
    }

    @Override @NonNull
    public Fragment declareInitialFragment(Context context) {
        // A new fragment is made on every call, and the context argument is not used.
        return new HomeFragment();
    }

    @Override
    @SuppressLint("DefaultLocale")
    public String toString() {
        // Gives "(6) HOME v2.0.1", with the version written in as fixed text.
        return String.format("(%d) %s v%s", MODULE_ID, MODULE_KEY, "2.0.1");
    }
}
