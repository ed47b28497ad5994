/*
 * Hosts the app's modules behind a navigation drawer and lets a MainViewController drive the
 * screen through the MainView methods. The controller comes from ControllerManager's secure lookup
 * and is bound between onStart and onStop. Drawer taps, the back key, the direct-access button,
 * the profile spinner and push intents each become controller calls. The controller answers with
 * updateServices, updateProfiles and startModule. Each module runs as fragments in
 * sigma_core_module_container: switching module clears the back stack, replaces the fragment and
 * releases the controllers of the old one. A logout dialog still open at onStop is reported to the
 * controller so it can be shown again.
 */
package org.dratalia.mobile.academicmobile.main.activities;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.dratalia.mobile.academicmobile.R;
import org.dratalia.mobile.academicmobile.login.activities.LoginActivity;
import org.dratalia.mobile.academicmobile.main.controllers.MainView;
import org.dratalia.mobile.academicmobile.main.controllers.MainViewController;
import org.dratalia.mobile.academicmobile.main.fragments.FotoPreviewDialog;
import org.dratalia.mobile.academicmobile.main.model.view.PerfilSpinner;
import org.dratalia.mobile.academicmobile.modules.ConfigurationModule;
import org.dratalia.mobile.module_integration.ModuleLoader;
import org.dratalia.mobile.sigmacore.integration.BackAwareView;
import org.dratalia.mobile.sigmacore.integration.Module;
import org.dratalia.mobile.sigmacore.integration.NotificationEnabledModule;
import org.dratalia.mobile.sigmacore.locale.UtilLocale;
import org.dratalia.mobile.sigmacore.model.ident.Perfil;
import org.dratalia.mobile.sigmacore.model.ident.Servicio;
import org.dratalia.mobile.sigmacore.model.notification.SigdroidNotification;
import org.dratalia.mobile.sigmacore.viewcontroller.ControlledFragment;
import org.dratalia.mobile.sigmacore.viewcontroller.ControllerContainer;
import org.dratalia.mobile.sigmacore.viewcontroller.ControllerManager;
import org.dratalia.mobile.sigmacore.viewcontroller.ViewController;

/**
 * Main screen: the drawer lists the services of the active profile (item id = module id), then the
 * app's own entries (settings, about) and the logout; the chosen module runs in
 * {@code sigma_core_module_container}. Pushes arrive as {@code ACTION_MAIN} intents with the
 * notification in their extras.
 */
public class MainActivity extends UtilLocale.ContextLocaleActivity
        implements MainView, ControllerManager.ControllerInfo, NavigationView.OnNavigationItemSelectedListener {
    /**
     * ControllerManager key for the controller, returned by getControllerTag.
     */
    private static final String CONTROLLER_TAG = "MainViewController";
    /**
     * Menu group of the profile's services, added before the app's own group.
     */
    private static final int GROUP_SERVICES = 1;
    /**
     * Menu group of the app's own modules and the logout entry.
     */
    private static final int GROUP_APP = 2;

    private MainViewController controller;
    private DrawerLayout drawer;
    private NavigationView navigation;
    private Spinner profiles;
    private TextView username;
    private ImageView foto;
    private FloatingActionButton directAccess;
    /**
     * Kept so onStop can tell whether it is on screen.
     */
    private AlertDialog logoutDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        drawer = findViewById(R.id.main_drawer);
        // Added as a drawer listener and synced so the toolbar icon follows the drawer state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.drawer_open, R.string.drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        navigation = findViewById(R.id.main_navigation);
        navigation.setNavigationItemSelectedListener(this);
        View header = navigation.getHeaderView(0);
        profiles = header.findViewById(R.id.main_profiles);
        username = header.findViewById(R.id.main_user_name);
        foto = header.findViewById(R.id.main_user_photo);

        directAccess = findViewById(R.id.main_direct_access);
        directAccess.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                controller.onDirectAccessClick();
            }
        });

        // checkPush runs after this because it calls the controller, which is not yet bound at
        // this point.
        controller = ControllerManager.getInstance(this).getSecureController(this, MainViewController.class);
        checkPush(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return the newest push instead of the one that first created
        // the activity.
        setIntent(intent);
        checkPush(intent);
    }

    /**
     * A tapped notification names the push that opened the screen.
     */
    private void checkPush(Intent intent) {
        // Only intents carrying the key are pushes; -1 is what getLongExtra returns when the value
        // is absent or not a long.
        if (intent.hasExtra("notification_key")) {
            controller.changeModuleFromPush(intent.getLongExtra("notification_key", -1),
                    (SigdroidNotification) intent.getSerializableExtra("notification"));
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        controller.bind(this);
    }

    @Override
    protected void onStop() {
        if (logoutDialog != null && logoutDialog.isShowing()) {
            // The controller shows it again when the screen comes back.
            controller.logoutDialogPending();
            logoutDialog.dismiss();
        }
        controller.unbind();
        super.onStop();
    }

    @Override
    public String getControllerTag() {
        return CONTROLLER_TAG;
    }

    @Override
    public ViewController getControllerInstance(Context context) {
        return new MainViewController(context);
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Returning false for logout leaves that item unchecked in the drawer; every module item
        // is shown as selected.
        controller.navigationItemSelected(item.getItemId(), false, "drawer");
        drawer.closeDrawer(GravityCompat.START);
        return item.getItemId() != R.id.op_logout;
    }

    @Override
    public void onBackPressed() {
        // With the drawer open, back only closes it.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
            return;
        }
        // As StandAloneActivity: the module may handle back itself; otherwise its controllers go
        // with it.
        Fragment current = getSupportFragmentManager().findFragmentById(R.id.sigma_core_module_container);
        // A module fragment that handles back itself returns true and nothing else happens.
        if (current instanceof BackAwareView && ((BackAwareView) current).processBack()) {
            return;
        }
        // current is the fragment found before back runs, so the one being left is released.
        super.onBackPressed();
        release(current);
    }

    /**
     * A ControlledFragment loses its own controller from the manager and then releases the rest; a
     * ControllerContainer only releases; any other fragment, or null, is left alone.
     */
    private void release(Fragment fragment) {
        if (fragment instanceof ControlledFragment) {
            ControlledFragment cf = (ControlledFragment) fragment;
            ControllerManager.getInstance(this).clearController(cf.getControllerTag());
            cf.releaseAll();
        } else if (fragment instanceof ControllerContainer) {
            ((ControllerContainer) fragment).releaseAll();
        }
    }

    @Override
    public void updateServices(List<Servicio> services, String moduleKey, boolean launchDefaultService) {
        // Sorted on a copy so the caller's list keeps its order.
        List<Servicio> sorted = new ArrayList<>(services);
        Collections.sort(sorted, new Comparator<Servicio>() {
            @Override
            public int compare(Servicio a, Servicio b) {
                // Ascending by order; example: orders 3, 1, 2 give 1, 2, 3, and the stable sort
                // keeps equal orders in server order.
                return a.getOrder() - b.getOrder();
            }
        });

        Menu menu = navigation.getMenu();
        // The menu is rebuilt from nothing on each call.
        menu.clear();
        Module first = null;
        Module keyed = null;
        for (Servicio servicio : sorted) {
            // Services with no module are skipped and get no menu item.
            Module module = controller.requestInfo(servicio.getServiceName());
            if (module != null) {
                addItem(menu, GROUP_SERVICES, module);
                // first ends up as the lowest-order service that has a module; keyed as the last
                // item whose key matches moduleKey.
                first = first == null ? module : first;
                keyed = module.getModuleKey().equals(moduleKey) ? module : keyed;
            }
        }
        // The app's own modules have negative ids and are not services of the profile.
        for (Module module : ModuleLoader.getInstance().getModules()) {
            if (module.getModuleID() < 0) {
                addItem(menu, GROUP_APP, module);
                keyed = module.getModuleKey().equals(moduleKey) ? module : keyed;
            }
        }
        // Logout always comes last, after the app's own modules.
        menu.add(GROUP_APP, R.id.op_logout, Menu.NONE, R.string.op_logout);
        if (keyed != null) {
            navigation.setCheckedItem(keyed.getModuleID());
        }

        // Example: moduleKey names no item, so keyed is null and the order-1 service is the
        // target; it is started directly only if the controller declines it and the container is
        // still empty.
        Module target = keyed != null ? keyed : first;
        if (launchDefaultService && target != null
                && !controller.navigationItemSelected(target.getModuleID(), true, "default")
                && getSupportFragmentManager().findFragmentById(R.id.sigma_core_module_container) == null) {
            // The controller still holds the module of an earlier screen: it is shown again here.
            startModule(target);
        }
    }

    private void addItem(Menu menu, int group, Module module) {
        // Item id is the module id, so drawer taps hand the module id to the controller and
        // setCheckedItem can find the item.
        menu.add(group, module.getModuleID(), Menu.NONE, module.getModuleName())
                .setIcon(module.getModuleIcon())
                .setCheckable(true);
    }

    @Override
    public void updateProfiles(List<Perfil> perfiles, Perfil activeProfile) {
        ArrayAdapter<PerfilSpinner> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        int active = 0;
        for (Perfil perfil : perfiles) {
            // Compared by identity: activeProfile must be the same instance as one in the list,
            // otherwise the first entry is selected.
            if (perfil == activeProfile) {
                active = adapter.getCount();
            }
            adapter.add(new PerfilSpinner(perfil, this));
        }
        // Listener detached while the adapter and the preset selection are replaced, so these
        // changes do not go through the controller's listener.
        profiles.setOnItemSelectedListener(null);
        profiles.setAdapter(adapter);
        profiles.setSelection(active, false);
        profiles.setOnItemSelectedListener(controller.getProfileSelectionListener());
    }

    @Override
    public void setUsername(String name) {
        username.setText(name);
    }

    @Override
    public void startModule(Module module) {
        // The module supplies its first screen.
        startModule(module, module.declareInitialFragment(this));
    }

    private void startModule(Module module, Fragment first) {
        FragmentManager manager = getSupportFragmentManager();
        // Looked up before the replace so it can be released afterwards.
        Fragment old = manager.findFragmentById(R.id.sigma_core_module_container);
        // Popped together with the replace: the screens under the current one are not brought
        // back (nor their exit transitions run) on the way out.
        manager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        manager.beginTransaction()
                .replace(R.id.sigma_core_module_container, first)
                .commitAllowingStateLoss();
        getSupportActionBar().setTitle(module.getModuleName());
        navigation.setCheckedItem(module.getModuleID());
        drawer.closeDrawer(GravityCompat.START);
        // Released after the replace, once it is no longer shown.
        release(old);
    }

    @Override
    public void startModuleWithStack(Module module, SigdroidNotification notification) {
        if (module instanceof NotificationEnabledModule) {
            // The list needs at least one fragment: the first becomes the module's base and each
            // later one is pushed on the back stack; example: A, B, C shows C, and back goes to B
            // and then A.
            List<Fragment> stack = ((NotificationEnabledModule) module).buildStackForNotification(this, notification);
            startModule(module, stack.get(0));
            for (Fragment fragment : stack.subList(1, stack.size())) {
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.sigma_core_module_container, fragment)
                        .addToBackStack(null)
                        .commitAllowingStateLoss();
            }
        } else {
            // Modules without notification support open at their initial screen and the
            // notification is not used.
            startModule(module);
        }
    }

    @Override
    public void showLogoutDialog() {
        // Stored so onStop can dismiss it; cancel just closes it without telling the controller.
        logoutDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.op_logout)
                .setMessage(R.string.logout_message)
                .setPositiveButton(R.string.op_logout, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        controller.logOut();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    @Override
    public void showConfiguration() {
        // Settings go through the same controller path as a drawer tap, using the id a new
        // ConfigurationModule reports.
        controller.navigationItemSelected(new ConfigurationModule().getModuleID(), false);
    }

    @Override
    public void showError(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    @Override
    public void enableUserPicView() {
        // The photo reacts to taps only after the controller has called this.
        foto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new FotoPreviewDialog().show(getSupportFragmentManager(), "main.foto");
            }
        });
    }

    @Override
    public ImageView getFotoTarget() {
        // Header image handed to the controller to fill with the user's photo.
        return foto;
    }

    @Override
    public void toLogin() {
        // finish keeps the main screen from coming back when leaving the login screen.
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }

    @Override
    public void hideDirectAccess() {
        directAccess.setVisibility(View.GONE);
    }

    @Override
    public void setDirectAccess(int icon) {
        // hideDirectAccess is the only way to hide the button again.
        directAccess.setImageResource(icon);
        directAccess.setVisibility(View.VISIBLE);
    }

    @Override
    public Activity getActivity() {
        // getActivity and getContext both return this activity.
        return this;
    }

    @Override
    public Context getContext() {
        return this;
    }
}
