/*
 * Checks that StandAloneActivity, given a module key in its intent, shows that module on its own.
 * The key ABOUT gives the About title in the action bar and, once the fragment manager settles, an
 * AboutFragment in the module container.
 */
package org.dratalia.mobile.module_integration;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;

import org.dratalia.mobile.ServerTestBase;
import org.dratalia.mobile.academicmobile.main.fragments.AboutFragment;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class StandAloneActivityTest extends ServerTestBase {

    @Test
    public void showsTheModuleOfItsKeyUnderItsName() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The extra's key is itself a string resource.
        Intent intent = new Intent(app, StandAloneActivity.class).putExtra(app.getString(R.string.sigma_mi_module), "ABOUT");

        StandAloneActivity activity = Robolectric.buildActivity(StandAloneActivity.class, intent).setup().get();

        assertEquals(app.getString(org.dratalia.mobile.academicmobile.R.string.op_nav_about),
                String.valueOf(activity.getSupportActionBar().getTitle()));
        // The fragment may be added after setup, so the test waits for it.
        waitFor(() -> activity.getSupportFragmentManager()
                .findFragmentById(R.id.sigma_core_module_container) instanceof AboutFragment);
    }
}
