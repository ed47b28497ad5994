/*
 * Describes the Títulos module to the host framework: it declares no databases, starts on a new
 * TitulosFragment, and reports its numeric id, drawable icon, string key and name resource.
 */
package org.dratalia.mobile.titulos.integration;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import java.util.List;

import org.dratalia.mobile.titulos.R;
import org.dratalia.mobile.titulos.mvp.TitulosFragment;

/**
 * Representación del módulo Títulos. Debe contener un constructor vacio.
 */

public class TitulosModule implements org.dratalia.mobile.sigmacore.integration.Module {

    @Override
    @SuppressWarnings("unused, ConstantConditions")
    @Nullable
    public List<String> declareDatabases() {
        // Returns null, not an empty list, as the @Nullable annotation allows.
        return null;
    }

    @Override
    @SuppressWarnings("ConstantConditions")
    @NonNull
    public Fragment declareInitialFragment(Context context) {
        // Each call builds a new fragment, so successive calls share no fragment state.
        return new TitulosFragment();
    }

    @Override
    public int getModuleID() {
        return 9;
    }

    @Override
    public int getModuleIcon() {
        return R.drawable.ic_titulos;
    }

    @Override
    @NonNull
    public String getModuleKey() {
        return "TITULOS";
    }

    @Override
    public int getModuleName() {
        return R.string.module_titulos;
    }

    @SuppressLint("DefaultLocale")
    @Override
    public String toString() {
        // Repeats the literals 9 and "TITULOS" rather than calling getModuleID() and
        // getModuleKey(), so changing either means changing it here too.
        return String.format("(%d) %s v%s",
                9, "TITULOS", "2.0.4"
        );
    }

}
