package org.dratalia.mobile.sigmacore.integration;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;

import java.util.List;

/**
 * A feature of the app that the loader builds by name and the shell shows in its menu; each one is
 * known by a numeric id and a key that match the server's services.
 */
public interface Module {

    /**
     * ModuleChangeEvent picks the module to show by this id.
     */
    int getModuleID();

    @NonNull
    String getModuleKey();

    /**
     * A string resource id, resolved by the caller, not the name itself.
     */
    @StringRes
    int getModuleName();

    @DrawableRes
    int getModuleIcon();

    /**
     * @return the names of the databases the module keeps, deleted on logout, or null if none
     */
    @Nullable
    List<String> declareDatabases();

    /**
     * @return the first screen of the module
     */
    @NonNull
    Fragment declareInitialFragment(Context context);
}
