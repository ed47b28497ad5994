package org.dratalia.mobile.sigmacore.tools;

import android.app.Activity;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import org.dratalia.mobile.sigmacore.R;

/**
 * Utilidad estática con métodos genéricos que no encajan en ninguna otra utilidad específica.
 */
public class UtilGeneric {

    /**
     * A null view or a missing input method service makes this a no-op. Flag 0 hides the keyboard
     * without extra conditions.
     */
    public static void hideKeyboard(@Nullable View view) {
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) view.getContext()
                                .getSystemService(Activity.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    /**
     * Establece el esquema de colores del indicador de refresco en pantallas con lista
     * @param layout Layout principal para la actividad
     */
    public static void setColorScheme(SwipeRefreshLayout layout) {
        if (layout != null) {
            // The refresh spinner cycles through these colours in the listed order.
            layout.setColorSchemeResources(
                R.color.colorPrimaryDark,
                R.color.colorAccent,
                R.color.colorPrimary
            );
        }
    }

    /**
     * Establece el estado inicial de mostrar o no el indicador de refrescar datos.
     * @param layout Layout de la actividad contenedora
     * @param refreshing Si se quiere mostrar el indicador de refrescar datos
     */
    public static void setRefreshing(SwipeRefreshLayout layout, boolean refreshing) {
        if (layout != null) {
            // Only a change of state reaches the layout. Asking for the current state, or passing
            // a null layout, does nothing.
            if (layout.isRefreshing() && !refreshing) {
                layout.setRefreshing(false);
            } else if (!layout.isRefreshing() && refreshing) {
                layout.setRefreshing(true);
            }
        }
    }
}
