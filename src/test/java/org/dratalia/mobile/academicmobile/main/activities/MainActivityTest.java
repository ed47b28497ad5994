/*
 * Tests the main screen after a sign-in. Choosing a profile in the spinner replaces the drawer,
 * picking an entry opens its module under its name, and the pinned button opens the pinned module.
 * Logout undoes what sign-in set up. The logout test first creates each module's declared
 * databases so their deletion can be checked, and listens on the default EventBus for the push
 * id's registration results.
 */
package org.dratalia.mobile.academicmobile.main.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;

import org.dratalia.mobile.academicmobile.R;
import org.dratalia.mobile.academicmobile.ShellTestBase;
import org.dratalia.mobile.academicmobile.login.activities.LoginActivity;
import org.dratalia.mobile.module_integration.ModuleLoader;
import org.dratalia.mobile.sigmacore.integration.Module;
import org.dratalia.mobile.sigmacore.rest.retrofit.ServerEvents;
import org.dratalia.mobile.sigmacore.sql.UserHelper;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import stubserver.LoginEndpoints;

public class MainActivityTest extends ShellTestBase {

    /**
     * Hears the results of the push id's registration and unregistration.
     */
    public static class RegistrationEvents {
        /**
         * Events are kept in arrival order, and the logout test reads the first one.
         */
        final List<Object> heard = new ArrayList<>();

        @Subscribe
        public void on(ServerEvents.RegisterSuccess event) {
            heard.add(event);
        }

        @Subscribe
        public void on(ServerEvents.UnregisterSuccess event) {
            heard.add(event);
        }
    }

    @Test
    public void switchingProfileShowsItsModules() throws Exception {
        MainActivity main = login("mgarcia", "mgarcia123").get();

        ((Spinner) main.findViewById(R.id.main_profiles)).setSelection(1);
        // Selecting position 1 must end with the drawer the server lists for the PDI profile.
        waitFor(() -> drawerIds(main).equals(expectedDrawer("mgarcia", "PDI")));
    }

    @Test
    public void drawerOpensModuleUnderItsName() throws Exception {
        MainActivity main = login("mgarcia", "mgarcia123").get();
        int perfil = 8;

        // openFromDrawer waits for the module's first fragment, so the title and the checked entry
        // are read after it shows.
        openFromDrawer(main, perfil);

        assertEquals(main.getString(module(perfil).getModuleName()), title(main));
        assertTrue(drawer(main).findItem(perfil).isChecked());
    }

    @Test
    public void pinnedButtonOpensPinnedModule() throws Exception {
        MainActivity main = login("mgarcia", "mgarcia123").get();
        // With module 3 open the pinned button must be visible. Clicking it must check entry 6 and
        // show that module's name as the title.
        openFromDrawer(main, 3);
        View pinned = main.findViewById(R.id.main_direct_access);
        assertEquals(View.VISIBLE, pinned.getVisibility());

        pinned.performClick();
        waitFor(() -> drawer(main).findItem(6).isChecked());
        assertEquals(main.getString(module(6).getModuleName()), title(main));
    }

    @Test
    public void logoutForgetsUserAndDevice() throws Exception {
        MainActivity main = login("mgarcia", "mgarcia123").get();
        // The registration id may not be set yet when the main screen shows. Waiting for it means
        // logout runs against a registered device.
        waitFor(() -> UserHelper.getUser(app).getRegistrationId() != null);
        List<String> databases = new ArrayList<>();
        for (Module module : ModuleLoader.getInstance().getModules()) {
            // Modules that declare no databases return null and are skipped.
            if (module.declareDatabases() != null) {
                databases.addAll(module.declareDatabases());
            }
        }
        for (String name : databases) {
            // Each declared database is created so that its deletion at logout can be checked
            // below.
            app.openOrCreateDatabase(name, 0, null).close();
        }

        RegistrationEvents events = new RegistrationEvents();
        // Registered only now, the listener hears what logout reports and not the registration
        // done at sign-in.
        EventBus.getDefault().register(events);

        drawer(main).performIdentifierAction(R.id.op_logout, 0);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The server's device list for that id must be empty before the events and local state are
        // checked.
        waitFor(() -> server.state().devicesOf("10001").isEmpty());
        // The unregistration reports as such, not as a registration.
        waitFor(() -> !events.heard.isEmpty());
        EventBus.getDefault().unregister(events);
        assertEquals(ServerEvents.UnregisterSuccess.class, events.heard.get(0).getClass());

        // Logout must start the login screen, clear the stored user, delete every declared
        // database and make exactly one unregistration call.
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertNull(UserHelper.getUser(app));
        for (String name : databases) {
            assertFalse(name, app.getDatabasePath(name).exists());
        }
        assertEquals(1, server.state().callCount(LoginEndpoints.UNREGISTER_ID));
    }
}
