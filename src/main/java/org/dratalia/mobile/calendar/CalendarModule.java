/*
 * Registers the calendar feature with the host module system. It supplies a fixed id and key, the
 * resource ids for name, icon, banner and color, and a new CalendarFragment as the entry screen.
 * It declares no databases, and toString prints id, key and a version literal, e.g. "(10) CALENDAR
 * v2.0.1".
 */
package org.dratalia.mobile.calendar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import java.util.List;

import org.dratalia.mobile.calendar.mvp.view.CalendarFragment;
import org.dratalia.mobile.sigmacore.integration.DecoratedModule;

public class CalendarModule implements org.dratalia.mobile.sigmacore.integration.Module, DecoratedModule {
    private static final int MODULE_ID = 10;
    private static final String MODULE_KEY = "CALENDAR";


    @Override
    @Nullable
    public List<String> declareDatabases() {
        // Null here means the module needs no database of its own.
        return null;
    }

    @Override
    public int getModuleName() {
        return R.string.module_calendar;
    }

    @Override
    public int getModuleIcon() {
        return R.drawable.ic_today_black_36dp;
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


    @NonNull
    @Override
    public Fragment declareInitialFragment(Context context) {
        // Each call builds a new fragment instance, so no state is shared between entries into the
        // module.
        return new CalendarFragment();
    }

    @SuppressLint("DefaultLocale")
    @Override
    public String toString() {
        return String.format("(%d) %s v%s", MODULE_ID, MODULE_KEY, "2.0.1");
    }

    @Override
    public int getBannerImage() {
        return R.drawable.calendar_bg;
    }

    @Override
    public int getColor() {
        return R.color.md_amber_800;
    }
}
