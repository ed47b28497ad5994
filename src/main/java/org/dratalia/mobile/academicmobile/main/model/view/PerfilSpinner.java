/*
 * Wraps a Perfil so a spinner can show it: the constructor looks up a localized description from
 * the profile key once, and toString returns that text for the adapter to display.
 */
package org.dratalia.mobile.academicmobile.main.model.view;

import android.content.Context;
import android.support.annotation.NonNull;

import org.dratalia.mobile.sigmacore.model.ident.Perfil;
import org.dratalia.mobile.sigmacore.tools.UtilFormat;

public class PerfilSpinner {
    private final Perfil perfil;
    private final String  descripcion;

    public PerfilSpinner(@NonNull Perfil perfil, Context context) {
        this.perfil = perfil;
        // UtilFormat.getDescripcionPerfil must give a string resource id, because
        // Context.getString throws when the id has no matching string.
        descripcion = context.getString(UtilFormat.getDescripcionPerfil(perfil.getClavePerfil()));
    }

    public Perfil getPerfil() {
        return perfil;
    }

    @Override
    public String toString() {
        return descripcion;
    }
}
