package org.dratalia.mobile.academicmobile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.util.SparseArray;
import android.view.Menu;
import android.widget.EditText;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.dratalia.mobile.ServerTestBase;
import org.dratalia.mobile.academicmobile.login.activities.LoginActivity;
import org.dratalia.mobile.academicmobile.main.activities.MainActivity;
import org.dratalia.mobile.module_integration.ModuleLoader;
import org.dratalia.mobile.sigmacore.integration.Module;
import org.dratalia.mobile.sigmacore.model.ident.Servicio;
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
 * Services of the seed users whose module is not in the build yet get a stand-in module, so the
 * drawer lists every service; they are removed again after each test. Controllers are kept in a
 * process-wide manager bound to the first application: it is emptied and forgotten per test.
 */
public abstract class ShellTestBase extends ServerTestBase {
    protected Application app;
    private final List<Module> standIns = new ArrayList<>();

    @Before
    public void startShell() throws Exception {
        app = RuntimeEnvironment.getApplication();
        resetControllers();
        EventBus.getDefault().removeAllStickyEvents();
        for (User user : server.state().users()) {
            for (User.Perfil perfil : user.getPerfiles()) {
                for (User.Servicio s : perfil.getServicios()) {
                    if (ModuleLoader.getInstance().findModuleByKey(s.getServiceName()) == null) {
                        StandInModule module = new StandInModule(s.getServiceName(), s.getInternalServiceId());
                        standIns.add(module);
                        loaderChange(module, true);
                    }
                }
            }
        }
    }

    @After
    public void stopShell() throws Exception {
        resetControllers();
        for (Module module : standIns) {
            loaderChange(module, false);
        }
    }

    /**
     * Releases the controllers left by an earlier test and forgets the manager, which keeps the
     * application it was first made with.
     */
    private static void resetControllers() throws Exception {
        Field instance = ControllerManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        if (instance.get(null) != null) {
            ((ControllerManager) instance.get(null)).clearAllControllers();
            instance.set(null, null);
        }
    }

    @SuppressWarnings("unchecked")
    private static void loaderChange(Module module, boolean add) throws Exception {
        Object loader = ModuleLoader.getInstance();
        List<Module> modules = (List<Module>) field(loader, "modules");
        Map<String, Module> keys = (Map<String, Module>) field(loader, "keyIndex");
        SparseArray<Module> ids = (SparseArray<Module>) field(loader, "idIndex");
        List<Servicio> services = (List<Servicio>) field(loader, "services");
        if (add) {
            Servicio service = new Servicio();
            service.setServiceName(module.getModuleKey());
            service.setInternalServiceId(module.getModuleID());
            modules.add(module);
            keys.put(module.getModuleKey(), module);
            ids.put(module.getModuleID(), module);
            services.add(service);
        } else {
            modules.remove(module);
            keys.remove(module.getModuleKey());
            ids.remove(module.getModuleID());
            for (int i = services.size() - 1; i >= 0; i--) {
                if (services.get(i).getServiceName().equals(module.getModuleKey())) {
                    services.remove(i);
                }
            }
        }
    }

    private static Object field(Object target, String name) throws Exception {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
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
        waitFor(() -> shadowOf(login.get()).peekNextStartedActivity() != null);
        Intent next = shadowOf(login.get()).getNextStartedActivity();
        login.pause().stop().destroy();
        final ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next).setup();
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
        ids.remove(Integer.valueOf(6));
        ids.add(0, 6);
        Collections.addAll(ids, -1, -2, R.id.op_logout);
        return ids;
    }

    /**
     * Chooses a drawer entry as the user does and waits for the module's first screen.
     */
    protected void openFromDrawer(MainActivity main, int id) throws Exception {
        final Fragment before = container(main);
        drawer(main).performIdentifierAction(id, 0);
        final Class<?> first = module(id).declareInitialFragment(main).getClass();
        waitFor(() -> container(main) != before && first.isInstance(container(main)));
    }

    protected static Module module(int id) {
        return ModuleLoader.getInstance().findModuleById(id);
    }

    protected static String title(MainActivity main) {
        return String.valueOf(main.getSupportActionBar().getTitle());
    }

    /**
     * Takes the place of a module not in the build yet: a blank first screen.
     */
    public static class StandInModule implements Module {
        private final String key;
        private final int id;

        StandInModule(String key, int id) {
            this.key = key;
            this.id = id;
        }

        @Override
        public int getModuleID() {
            return id;
        }

        @Override
        public String getModuleKey() {
            return key;
        }

        @Override
        public int getModuleName() {
            return R.string.core_app_name;
        }

        @Override
        public int getModuleIcon() {
            return R.drawable.ic_info_black_36dp;
        }

        @Override
        public List<String> declareDatabases() {
            return Collections.singletonList(key.toLowerCase() + ".db");
        }

        @Override
        public Fragment declareInitialFragment(Context context) {
            return new StandInFragment();
        }
    }

    public static class StandInFragment extends Fragment {
    }
}
