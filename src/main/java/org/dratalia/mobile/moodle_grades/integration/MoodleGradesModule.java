/*
 * Describes the Moodle grades module to ModuleLoader, which creates it by reflection from its name
 * list. ModuleLoader indexes it under key "MOODLEGRADES" and id 7, and StandAloneActivity finds it
 * by that key. The module opens on MoodleGradesFragment.
 */
package org.dratalia.mobile.moodle_grades.integration;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import java.util.List;

import org.dratalia.mobile.moodle_grades.R;
import org.dratalia.mobile.moodle_grades.mvp.view.MoodleGradesFragment;
import org.dratalia.mobile.sigmacore.integration.Module;

public class MoodleGradesModule implements Module {
    @Nullable
    @Override
    public List<String> declareDatabases() {
        // Returns null, declaring no databases for this module.
        return null;
    }

    @NonNull
    @Override
    public Fragment declareInitialFragment(Context context) {
        return new MoodleGradesFragment();
    }

    @Override
    public int getModuleID() {
        return 7;
    }

    @Override
    public int getModuleIcon() {
        return R.drawable.ic_assignment_black_36dp;
    }

    @NonNull
    @Override
    public String getModuleKey() {
        return "MOODLEGRADES";
    }

    @Override
    public int getModuleName() {
        return R.string.moodle_grades_name;
    }

    @SuppressLint("DefaultLocale")
    @Override
    public String toString() {
        // Repeats id 7 and the key as literals, so changing getModuleID() or getModuleKey() needs
        // this line changed too.
        return String.format("(%d) %s v%s", 7, "MOODLEGRADES", "2.0.1");
    }
}
