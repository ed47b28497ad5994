/*
 * Pairs a Servicio with a display name. toString returns that name so an ArrayAdapter shows it,
 * and getServicio recovers the underlying service from the selected item.
 */
package org.dratalia.mobile.academicmobile.utils;

import org.dratalia.mobile.sigmacore.model.ident.Servicio;

public class ServiceSpinner {
    private final String visibleName;
    private final Servicio servicio;

    public ServiceSpinner(Servicio original, String name) {
        visibleName = name;
        servicio = original;
    }

    public Servicio getServicio() {
        return servicio;
    }

    public String getVisibleName() {
        return visibleName;
    }

    @Override
    public String toString() {
        return visibleName;
    }
}
