/*
 * Helpers for the home screen. They build, per user profile, the widgets for the modules that the
 * profile's services map to, create the widget decorator, and join service names into one string.
 */
package org.dratalia.mobile.home;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.dratalia.mobile.home.view.HomeAdapter;
import org.dratalia.mobile.home.view.HomeDecorator;
import org.dratalia.mobile.home.view.HomeWidget;
import org.dratalia.mobile.sigmacore.integration.Module;
import org.dratalia.mobile.sigmacore.model.ident.Perfil;
import org.dratalia.mobile.sigmacore.model.ident.Servicio;
import org.dratalia.mobile.sigmacore.module.Loader;
import org.dratalia.mobile.sigmacore.sql.UserHelper;

public class UtilHome {

    /**
     * Modules whose key is listed here never become widgets, so the home module gets no tile of
     * its own.
     */
    private static final List<String> HOME_EXCLUSION = Arrays.asList(HomeModule.MODULE_KEY);

    public static Map<String, List<HomeWidget>> buildWidgets(Loader loader, Context context) {
        List<Perfil> profiles = UserHelper.getApplicationServices(context);
        Map<String, List<HomeWidget>> widgets = new HashMap<>();

        for(Perfil profile: profiles) {
            String key = profile.getClavePerfil();
            List<HomeWidget> profileWidgets = new ArrayList<>();
            // The empty list goes into the map before it is filled, so every profile gets an
            // entry, even one with no services. A later profile with the same key replaces the
            // earlier entry.
            widgets.put(key, profileWidgets);

            if (profile.getServicios() != null) {
                for (Servicio servicio : profile.getServicios()) {
                    Module currentModule = loader.findModuleByKey(servicio.getServiceName());
                    // Services whose name matches no loaded module are skipped silently.
                    if (currentModule != null && !HOME_EXCLUSION.contains(currentModule.getModuleKey())) {
                        HomeWidget widget = new HomeWidget();
                        widget.setModule(currentModule);
                        profileWidgets.add(widget);
                    }
                }

            }
        }

        return widgets;
    }

    public static HomeAdapter.Decorator getWidgetDecorator(Context context) {
        return new HomeDecorator(context);
    }

    public static String asKeyList(List<Servicio> services, char separator) {
        StringBuilder builder = new StringBuilder();

        for(Servicio service: services) {
            // The separator goes only between names, so services A and B with ',' give "A,B", and
            // an empty list gives an empty string.
            if (builder.length() != 0) {
                builder.append(separator);
            }
            builder.append(service.getServiceName());
        }

        return builder.toString();
    }

}
