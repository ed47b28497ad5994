/*
 * Registers the profile feature with the host application through the Module interface. It reports
 * a fixed key and numeric id, string and drawable resource ids for its name and icon, a new
 * ProfileFragment as its first screen, and no databases.
 */
package org.dratalia.mobile.perfil.integration;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import java.util.List;

import org.dratalia.mobile.perfil.R;
import org.dratalia.mobile.perfil.mvp.view.ProfileFragment;

public class PerfilModule implements org.dratalia.mobile.sigmacore.integration.Module {
        public static final String MODULE_KEY = "PERFIL";
        public static final int MODULE_ID = 8;


        @Override
        @NonNull
        public String getModuleKey() {
                return MODULE_KEY;
        }

        @Override
        public int getModuleID() {
                return MODULE_ID;
        }

        @Override
        public int getModuleName() {
                return R.string.module_perfil;
        }

        @Override
        public int getModuleIcon() {
                return R.drawable.ic_person_black_36dp;
        }

        @Override
        @NonNull
        public Fragment declareInitialFragment(Context context) {
                return new ProfileFragment();
        }

        @Nullable
        @Override
        public List<String> declareDatabases() {
                // Returning null, as @Nullable allows, means the module declares no databases of
                // its own.
                return null;
        }

        @Override
        @SuppressLint("DefaultLocale")
        public String toString() {
                // With the constants above, this yields "(8) PERFIL v" followed by the version
                // literal written here.
                return String.format("(%d) %s v%s", MODULE_ID, MODULE_KEY, "2.0.3");
        }
}
