/*
 * Describes the surveys module to the host integration layer: its one database file, name and icon
 * resources, numeric ID and string key, the fragment opened first, and a banner image and color.
 * Every method returns a constant or a new object, so there is no shared state and no required
 * call order.
 */
package org.dratalia.mobile.encuestas;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import java.util.Collections;
import java.util.List;

import org.dratalia.mobile.encuestas.main.EncuestasListFragment;
import org.dratalia.mobile.sigmacore.integration.DecoratedModule;

public class EncuestasModule implements org.dratalia.mobile.sigmacore.integration.Module, DecoratedModule {

    public static final int MODULE_ID = 2;
    public static final String MODULE_KEY = "ENCUESTAS";
    public static final String DATABASE_NAME = "encuestas.db";

    @Override
    public @Nullable
    List<String> declareDatabases() {
        // A one-element immutable list, so the host is given exactly this database name and cannot
        // add to it.
        return Collections.singletonList(DATABASE_NAME);
    }

    @Override
    public int getModuleName() {
        return R.string.encuestas_module_name;
    }

    @Override
    public int getModuleIcon() {
        return R.drawable.ic_equalizer_black_36dp;
    }

    @Override
    public int getModuleID() {
        return MODULE_ID;
    }

    @Override
    @NonNull
    public String getModuleKey() {
        return MODULE_KEY;
    }

    @Override
    @NonNull
    public Fragment declareInitialFragment(Context context) {
        // A new list fragment is built on every call; nothing is cached here.
        return new EncuestasListFragment();
    }

    @Override
    @SuppressLint("DefaultLocale")
    public String toString() {
        // With the constants above this yields "(2) ENCUESTAS v2.0.3"; the lint suppression covers
        // formatting %d with the default locale.
        return String.format("(%d) %s v%s", MODULE_ID, MODULE_KEY, "2.0.3");
    }

    @Override
    public int getBannerImage() {
        return R.drawable.survey;
    }

    @Override
    public int getColor() {
        return R.color.md_green_900;
    }
}
