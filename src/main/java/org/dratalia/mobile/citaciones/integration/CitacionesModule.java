/*
 * Registers the citaciones module with the core app: a numeric id, a key, a name and icon
 * resource, no databases, and its first screen.
 */
package org.dratalia.mobile.citaciones.integration;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import java.util.List;

import org.dratalia.mobile.citaciones.R;
import org.dratalia.mobile.citaciones.mvp.CitacionesFragment;

public class CitacionesModule implements org.dratalia.mobile.sigmacore.integration.Module {
    @Override
    public int getModuleID() {
        return 5;
    }
    @NonNull
    @Override
    public String getModuleKey() {
        return "CITACIONES";
    }
    @SuppressLint("DefaultLocale")
    @Override
    public String toString() {
        // Writes the id and key as fixed values that repeat what getModuleID and getModuleKey
        // return, so all three must be changed together.
        return String.format("(%d) %s v%s", 5, "CITACIONES", "2.0.3");
    }

    @Override
    public int getModuleName() {
        return R.string.citaciones_module;
    }

    @Override
    public int getModuleIcon() {
        return R.drawable.ic_access_time_black_36dp;
    }

    @Nullable
    @Override
    public List<String> declareDatabases() {
        // Returns null, which this method's annotation allows, to declare no databases.
        return null;
    }

    @NonNull
    @Override
    public Fragment declareInitialFragment(Context context) {
        // Each call creates a new fragment.
        return new CitacionesFragment();
    }
}
