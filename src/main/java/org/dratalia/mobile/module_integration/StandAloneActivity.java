/*
 * Shows a single module full screen. The module key is read from this activity's manifest
 * meta-data, or from the intent extras if it has none, and resolved through ModuleLoader. The
 * toolbar is titled with the module's name, and the module's initial fragment is placed in the
 * container. On back, a BackAwareView fragment gets first chance to consume the press; otherwise
 * default handling runs and the fragment's controllers are released.
 */
package org.dratalia.mobile.module_integration;

import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;

import org.dratalia.mobile.sigmacore.integration.BackAwareView;
import org.dratalia.mobile.sigmacore.integration.Module;
import org.dratalia.mobile.sigmacore.locale.UtilLocale;
import org.dratalia.mobile.sigmacore.module.Loader;
import org.dratalia.mobile.sigmacore.viewcontroller.ControlledFragment;
import org.dratalia.mobile.sigmacore.viewcontroller.ControllerContainer;
import org.dratalia.mobile.sigmacore.viewcontroller.ControllerManager;

public class StandAloneActivity extends UtilLocale.ContextLocaleActivity {

    private static final String TAG = "SaActivity";

    private Module mModule;
    private Loader mLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.sigma_mi_activity_main);

        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Must be set before setupModule(), which looks the key up through it.
        mLoader = ModuleLoader.getInstance();
        setupModule();

        // getModuleName() returns a string resource id, so the resource overload of setTitle is
        // used.
        getSupportActionBar().setTitle(mModule.getModuleName());

        // On recreation the fragment manager restores the existing fragment, and replacing it here
        // would discard its state.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.sigma_core_module_container, mModule.declareInitialFragment(getApplicationContext()))
                    .commit();
        }
    }

    private void setupModule() {
        ActivityInfo ai = null;

        try {
            ai = getPackageManager().getActivityInfo(getComponentName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Invalid metadata");
        }

        Bundle bundle = ai.metaData;
        // If both meta-data and extras are absent, bundle is null and the next line throws
        // NullPointerException.
        if (ai.metaData == null) {
            bundle  = getIntent().getExtras();
        }

        // The key under which the module key is stored is itself a string resource.
        String module = bundle.getString(getString(R.string.sigma_mi_module));

        if (module == null) {
            throw new RuntimeException("No module definition");
        }

        mModule = mLoader.findModuleByKey(module);

        // Any of the three failures here aborts onCreate, so mModule is never null afterwards.
        if (mModule == null) {
            throw new RuntimeException("Invalid module: " + module);
        }
    }

    @Override
    public void onBackPressed() {
        Fragment current = getSupportFragmentManager().findFragmentById(
                R.id.sigma_core_module_container);
        if (current == null) {
            super.onBackPressed();
        } else {
            if (current instanceof BackAwareView) {
                BackAwareView baw = (BackAwareView) current;
                // True means the fragment handled back itself, so the activity does nothing more.
                if (baw.processBack()) {
                    return;
                } else {
                    // Back is processed first and the fragment's resources are released after. For
                    // a ControlledFragment its controller is also removed from ControllerManager
                    // by tag. The else-if means a fragment that is both types takes only the first
                    // branch.
                    super.onBackPressed();
                    if (current instanceof ControlledFragment) {
                        ControlledFragment cf = (ControlledFragment) current;
                        ControllerManager.getInstance(this).clearController(cf.getControllerTag());
                        cf.releaseAll();
                    } else if (current instanceof ControllerContainer) {
                        ControllerContainer cc = (ControllerContainer) current;
                        cc.releaseAll();
                    }
                }
            } else {
                // Same release sequence as above, for fragments that do not handle back
                // themselves.
                super.onBackPressed();
                if (current instanceof ControlledFragment) {
                    ControlledFragment cf = (ControlledFragment) current;
                    ControllerManager.getInstance(this).clearController(cf.getControllerTag());
                    cf.releaseAll();
                } else if (current instanceof ControllerContainer) {
                    ControllerContainer cc = (ControllerContainer) current;
                    cc.releaseAll();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
