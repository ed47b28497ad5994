package org.dratalia.mobile.academicmobile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.dratalia.mobile.ServerTestBase;
import org.dratalia.mobile.academicmobile.login.activities.LoginActivity;
import org.dratalia.mobile.academicmobile.main.activities.MainActivity;
import org.dratalia.mobile.module_integration.ModuleLoader;
import org.dratalia.mobile.sigmacore.integration.Module;
import org.dratalia.mobile.sigmacore.viewcontroller.ControllerManager;
import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubserver.User;

/**
 * Base of the app shell's tests: signs in from the launcher activity and opens the main screen.
 * Controllers are kept in a process-wide manager bound to the first application: it is emptied
 * and forgotten per test.
 */
public abstract class ShellTestBase extends ServerTestBase {
    protected Application app;

    @Before
    public void startShell() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Controllers go first, so none left from the last test keeps hold of an earlier
        // application.
        resetControllers();
        // Sticky events from an earlier test would otherwise reach this test's subscribers as soon
        // as they register.
        EventBus.getDefault().removeAllStickyEvents();
        resetSnackbars();
    }

    @After
    public void stopShell() throws Exception {
        // Also run after the test, so a failing test leaves no controller behind for the next one.
        resetControllers();
    }

    /**
     * Releases the controllers left by an earlier test and forgets the manager, which keeps the
     * application it was first made with.
     */
    private static void resetControllers() throws Exception {
        // Reads the private singleton field by its name. Renaming that field breaks every shell
        // test at setup.
        Field instance = ControllerManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        if (instance.get(null) != null) {
            ((ControllerManager) instance.get(null)).clearAllControllers();
            instance.set(null, null);
        }
    }

    /**
     * Forgets the process-wide snackbar queue. A snackbar an earlier test left on its screen would
     * hold back this test's first one, which the queue keeps only weakly: it may be collected
     * before its turn and never show.
     */
    private static void resetSnackbars() throws Exception {
        // Reaches a private class and field of the support library by name. A library that renames
        // either one fails here, before any test runs.
        Field instance = Class.forName("android.support.design.widget.SnackbarManager").getDeclaredField("sSnackbarManager");
        instance.setAccessible(true);
        // Clearing the field drops the old queue together with any snackbar still held in it.
        instance.set(null, null);
    }

    /**
     * Types the user and password on the launcher activity, signs in and opens the main screen the
     * login screen asks for; the login screen is closed.
     */
    protected ActivityController<MainActivity> login(String usuario, String password) throws Exception {
        final ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        ((EditText) login.get().findViewById(R.id.login_user)).setText(usuario);
        ((EditText) login.get().findViewById(R.id.login_password)).setText(password);
        login.get().findViewById(R.id.login_button).performClick();
        return toMain(login);
    }

    /**
     * Waits for the login screen to start the main screen, then closes it and opens that.
     */
    protected ActivityController<MainActivity> toMain(final ActivityController<LoginActivity> login) throws Exception {
        // The login screen calls the server first, so this waits up to ten seconds for it to ask
        // for the main screen.
        waitFor(() -> shadowOf(login.get()).peekNextStartedActivity() != null);
        Intent next = shadowOf(login.get()).getNextStartedActivity();
        // The login screen is destroyed, so only the main screen is live afterwards.
        login.pause().stop().destroy();
        // Built from the login screen's intent so that its extras reach MainActivity.
        final ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next).setup();
        // Returns only once a module fragment sits in the container.
        waitFor(() -> container(main.get()) != null);
        return main;
    }

    protected static Fragment container(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.sigma_core_module_container);
    }

    protected static Menu drawer(MainActivity main) {
        return ((NavigationView) main.findViewById(R.id.main_navigation)).getMenu();
    }

    /**
     * The ids of the drawer's entries, in order.
     */
    protected static List<Integer> drawerIds(MainActivity main) {
        List<Integer> ids = new ArrayList<>();
        Menu menu = drawer(main);
        for (int i = 0; i < menu.size(); i++) {
            ids.add(menu.getItem(i).getItemId());
        }
        return ids;
    }

    /**
     * The drawer a profile of a seed user should show: its services with the pinned HOME first,
     * then settings, about and logout.
     */
    protected List<Integer> expectedDrawer(String usuario, String perfil) {
        List<Integer> ids = new ArrayList<>();
        for (User.Servicio s : server.state().userByUsuario(usuario).perfil(perfil).getServicios()) {
            ids.add(s.getInternalServiceId());
        }
        // Removes by value, not by index. HOME (6) then goes first, whether or not the profile
        // lists it.
        ids.remove(Integer.valueOf(6));
        ids.add(0, 6);
        // The fixed tail that follows every profile's services.
        Collections.addAll(ids, -1, -2, R.id.op_logout);
        return ids;
    }

    /**
     * Chooses a drawer entry as the user does and waits for the module's first screen.
     */
    protected void openFromDrawer(MainActivity main, int id) throws Exception {
        // Kept so the new fragment can be told apart from the one already shown.
        final Fragment before = container(main);
        drawer(main).performIdentifierAction(id, 0);
        // Only the class of the declared fragment is used.
        final Class<?> first = module(id).declareInitialFragment(main).getClass();
        // Both checks are needed. Reopening a module whose first screen has the same class must
        // still show a new fragment.
        waitFor(() -> container(main) != before && first.isInstance(container(main)));
    }

    protected static Module module(int id) {
        return ModuleLoader.getInstance().findModuleById(id);
    }

    protected static String title(MainActivity main) {
        return String.valueOf(main.getSupportActionBar().getTitle());
    }

    /**
     * Taps the centre of a view as a finger does: the touch goes to its window, which hands it to
     * whatever lies on top there.
     */
    protected static void tap(View view) {
        // Window coordinates, because the events go to the root view. A view at (100, 200) sized
        // 80×40 is tapped at (140, 220).
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // UP at the same point 50 ms after DOWN reads as a tap, not a long press.
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Runs the click the touch posted on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
