/*
 * Registers the Moodle resources feature with the core module system. It declares no databases and
 * builds a new MoodleResMainFragment as the entry screen on each call. It also supplies the
 * banner, color, icon, name resource, numeric id and string key that identify the feature.
 */
package org.dratalia.mobile.moodle_resources.integration;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import java.util.List;

import org.dratalia.mobile.moodle_resources.R;
import org.dratalia.mobile.moodle_resources.mvp.MoodleResMainFragment;
import org.dratalia.mobile.sigmacore.integration.DecoratedModule;

public class MoodleResourcesModule implements DecoratedModule, org.dratalia.mobile.sigmacore.integration.Module {
    /**
     * Shared by getModuleID and toString, so the two always report the same id.
     */
    public static final int MODULE_ID = 4;

	public MoodleResourcesModule() {
	}

	@Nullable
	@Override
	public List<String> declareDatabases() {
		return null;
	}

	@NonNull
	@Override
	public Fragment declareInitialFragment(Context applicationContext) {
		return new MoodleResMainFragment();
	}

	@Override
	public int getBannerImage() {
		return R.drawable.moodle_res;
	}

	@Override
	public int getColor() {
		return R.color.md_amber_900;
	}

	@Override
	public int getModuleID() {
		return MODULE_ID;
	}

	@Override
	public int getModuleIcon() {
		return R.drawable.ic_import_contacts_black_36dp;
	}

	@NonNull
	@Override
	public String getModuleKey() {
		return "MOODLERESOURCES";
	}

	@Override
	public int getModuleName() {
        return R.string.mresources_module_name;
	}

    @SuppressLint("DefaultLocale")
    @Override
    public String toString(){
        // With MODULE_ID 4 this yields "(4) MOODLERESOURCES v2.0.2".
        return String.format("(%d) %s v%s", MODULE_ID, "MOODLERESOURCES", "2.0.2");
    }
}
