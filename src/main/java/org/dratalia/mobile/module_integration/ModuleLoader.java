/*
 * Builds, once per process, the registry of app modules: each class in MODULE_NAMES is
 * instantiated by reflection and indexed by its module key and its numeric id, and a Servicio with
 * the same id and key is recorded beside it. A class that is not found is skipped with a warning,
 * and any other failure is logged, so fewer modules than names can be loaded. The list getters
 * return copies. Lookups return null for unknown keys or ids.
 */
package org.dratalia.mobile.module_integration;

import android.util.Log;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.dratalia.mobile.sigmacore.integration.Module;
import org.dratalia.mobile.sigmacore.model.ident.Servicio;
import org.dratalia.mobile.sigmacore.module.Loader;

public class ModuleLoader implements Loader {

    private static final String TAG = "ModuleLoader";

    /**
     * The order here sets the order of getModules() and getServices().
     */
    private static final String[] MODULE_NAMES = {
            "org.dratalia.mobile.home.HomeModule",
            "org.dratalia.mobile.samov.SamovModule",
            "org.dratalia.mobile.convocaliamodule.integration.ConvocaliaInfo",
            "org.dratalia.mobile.rss.RssModule",
            "org.dratalia.mobile.encuestas.EncuestasModule",
            "org.dratalia.mobile.avisos.integration.AvisosModule",
            "org.dratalia.mobile.moodle_resources.integration.MoodleResourcesModule",
            "org.dratalia.mobile.citaciones.integration.CitacionesModule",
            "org.dratalia.mobile.academicmobile.modules.ConfigurationModule",
            "org.dratalia.mobile.academicmobile.modules.AboutModule",
            "org.dratalia.mobile.moodle_grades.integration.MoodleGradesModule",
            "org.dratalia.mobile.perfil.integration.PerfilModule",
            "org.dratalia.mobile.titulos.integration.TitulosModule",
            "org.dratalia.mobile.calendar.CalendarModule",
            "org.dratalia.mobile.pizarra.PizarraModule",
            "org.dratalia.mobile.moodle_url.MoodleUrlModule"
    };

    private final List<Module> modules = new ArrayList<>(MODULE_NAMES.length);
    /**
     * If two modules share a key or an id, the later one replaces the earlier in that index, while
     * both stay in the lists.
     */
    private final HashMap<String, Module> keyIndex = new HashMap<>();
    private final SparseArray<Module> idIndex = new SparseArray<>();

    private final List<Servicio> services = new ArrayList<>(MODULE_NAMES.length);

    /**
     * LoaderHolder is initialized on the first call, so build() runs then and only once.
     */
    public static Loader getInstance() {
        return LoaderHolder.INSTANCE;
    }

    private ModuleLoader() {
        build();
    }

    @Override
    public List<Module> getModules() {
        return new ArrayList<>(modules);
    }

    @Override
    public List<Servicio> getServices() {
        return new ArrayList<>(services);
    }

    @Override
    public Module findModuleByKey(String moduleKey) {
        return keyIndex.get(moduleKey);
    }

    @Override
    public Module findModuleById(int internalId) {
        return idIndex.get(internalId);
    }

    private void build() {
        for (String moduleName : MODULE_NAMES) {
            try {
                Log.v(TAG, "load start: " + moduleName);
                // newInstance() needs a public no-argument constructor; otherwise the exception is
                // logged by the generic catch.
                Class<?> moduleClass = Class.forName(moduleName);
                Module module = (Module) moduleClass.newInstance();
                Servicio service = new Servicio();
                service.setInternalServiceId(module.getModuleID());
                service.setServiceName(module.getModuleKey());

                // Nothing is added until getModuleID() and getModuleKey() have both returned, so a
                // module that throws there leaves no entry in any collection.
                modules.add(module);

                keyIndex.put(module.getModuleKey(), module);
                idIndex.put(module.getModuleID(), module);

                services.add(service);

                Log.v(TAG, "load end: " + module);
            } catch (ClassNotFoundException e) {
                Log.w(TAG, "load failed: could not find module class " + moduleName);
            } catch (Exception e) {
                Log.e(TAG, "load failed: " + moduleName, e);
            }
        }
    }

    private static class LoaderHolder {
        static final Loader INSTANCE = new ModuleLoader();
    }

}
