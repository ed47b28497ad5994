/*
 * Runs the Degrees screen through the app shell: it signs in, opens the screen from the drawer,
 * then reads the list's rows, their status badge colours, a pull-to-refresh and a server error.
 * row scrolls a position into view and idles the main looper so its view holder exists before the
 * text views are read. The error test configures the server's Degrees store before the screen
 * opens, so the first request already fails.
 */
package org.dratalia.mobile.titulos;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;

import org.dratalia.mobile.academicmobile.ShellTestBase;
import org.dratalia.mobile.academicmobile.main.activities.MainActivity;
import org.dratalia.mobile.titulos.mvp.TitulosFragment;
import org.junit.Test;

import stubserver.TitulosEndpoints;

public class TitulosTest extends ShellTestBase {
    /**
     * Drawer position of the Degrees entry, passed to openFromDrawer.
     */
    private static final int TITULOS = 9;

    /** Signs in as mgarcia and opens Degrees from the drawer. */
    private MainActivity openDegrees() throws Exception {
        // get() waits for the login result before the drawer is opened.
        MainActivity main = login("mgarcia", "mgarcia123").get();
        openFromDrawer(main, TITULOS);
        return main;
    }

    private static RecyclerView list(MainActivity main) {
        return main.findViewById(R.id.titulos_list);
    }

    /** The row of the given position, scrolled into view. */
    private static View row(MainActivity main, int position) {
        // scrollToPosition only requests a scroll; idling the main looper for 50 ms lets layout
        // run, so findViewHolderForAdapterPosition returns a holder instead of null for rows off
        // screen.
        list(main).scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        return list(main).findViewHolderForAdapterPosition(position).itemView;
    }

    private static TextView view(View root, int id) {
        return root.findViewById(id);
    }

    /** Checks the status badge: its code, and text coloured by the status. */
    private static void assertStatus(View row, String code, String text, int color) {
        // The colour resource is resolved to an ARGB int, since getCurrentTextColor returns one;
        // code and description must share that colour.
        int expected = ContextCompat.getColor(row.getContext(), color);
        assertEquals(code, view(row, R.id.codSituacion).getText().toString());
        assertEquals(expected, view(row, R.id.codSituacion).getCurrentTextColor());
        assertEquals(text, view(row, R.id.descSituacion).getText().toString());
        assertEquals(expected, view(row, R.id.descSituacion).getCurrentTextColor());
    }

    @Test
    public void degreeRequestsWithStatusAndRefresh() throws Exception {
        MainActivity main = openDegrees();
        // mgarcia has three degree requests on the server.
        waitFor(() -> list(main).getAdapter().getItemCount() == 3);
        View first = row(main, 0);
        assertEquals("Graduada en Ingeniería Informática", view(first, R.id.desTitulo).getText().toString());
        // The type line is formatted from code and name, for example "G" and "Grado".
        assertEquals(main.getString(R.string.titulos_tipo_cod_completo, "G", "Grado"), view(first, R.id.codTitulo).getText().toString());
        assertEquals("Mención en Computación", view(first, R.id.especialidad).getText().toString());
        assertEquals(main.getString(R.string.codMECLabel, "2500441"), view(first, R.id.codEstudioMEC).getText().toString());
        assertEquals(main.getString(R.string.codEstudioLabel, "2502441"), view(first, R.id.codEstudio).getText().toString());
        assertEquals(main.getString(R.string.idExpedienteLabel, "501"), view(first, R.id.idExpediente).getText().toString());
        assertStatus(first, "D", "Disponible para recoger", R.color.tituloDisponible);
        assertStatus(row(main, 1), "RE", "Recogido", R.color.tituloRecogido);

        View third = row(main, 2);
        // A degree without a code uses the partial format with only the name, and its specialty
        // and study codes are hidden as GONE.
        assertEquals(main.getString(R.string.titulos_tipo_titulo_parcial, "Título propio"), view(third, R.id.codTitulo).getText().toString());
        assertEquals(View.GONE, view(third, R.id.especialidad).getVisibility());
        assertEquals(View.GONE, view(third, R.id.codEstudioMEC).getVisibility());
        assertEquals(View.GONE, view(third, R.id.codEstudio).getVisibility());
        assertStatus(third, "TR", "En tramitación", R.color.tituloOtros);

        ((TitulosFragment) container(main)).onRefresh();
        // Both conditions are needed: the second RETRIEVE call shows the refresh reached the
        // server, and the stopped spinner shows its result was applied.
        waitFor(() -> server.state().callCount(TitulosEndpoints.RETRIEVE) == 2
                && !((SwipeRefreshLayout) main.findViewById(R.id.titulos_refresh)).isRefreshing());
        // After the refresh the list still holds three items, so refreshed rows replace the old
        // ones rather than being added to them.
        assertEquals(3, list(main).getAdapter().getItemCount());
    }

    @Test
    public void serverErrorShowsItsMessage() throws Exception {
        // Set before the screen opens, so the first request returns this error.
        TitulosEndpoints.store(server.state()).setUnavailable("Consulta de títulos no disponible");
        MainActivity main = openDegrees();
        // The snackbar's text view exists only once the error is shown, so its presence is the
        // wait condition.
        waitFor(() -> main.findViewById(android.support.design.R.id.snackbar_text) != null);
        assertEquals("Consulta de títulos no disponible",
                view(main.findViewById(R.id.sigma_core_top_coordinator), android.support.design.R.id.snackbar_text).getText().toString());
        // With no data loaded, the empty-data banner is shown alongside the message.
        assertEquals(View.VISIBLE, main.findViewById(R.id.no_data_banner).getVisibility());
    }
}
