/*
 * Tests the summons list: its rows, the export hint and calendar insert, refresh, and error
 * display both in front and while the screen is away. openSummons signs in and opens the module
 * from the drawer; row scrolls a position into view before reading its holder, and madrid turns
 * expected local times into epoch millis. The server's summons store is switched to unavailable to
 * drive the error bar and its retry, and an EventBus subscriber tells the test when the error
 * answer has been posted.
 */
package org.dratalia.mobile.citaciones;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.provider.CalendarContract;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;
import java.time.LocalDateTime;
import java.time.ZoneId;

import org.dratalia.mobile.academicmobile.ShellTestBase;
import org.dratalia.mobile.academicmobile.main.activities.MainActivity;
import org.dratalia.mobile.citaciones.mvp.CitacionesFragment;
import org.dratalia.mobile.citaciones.rest.ServerEvents;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubserver.CitacionesEndpoints;

public class CitacionesTest extends ShellTestBase {
    /**
     * Drawer position of the summons module.
     */
    private static final int CITACIONES = 5;

    /** Signs in as mgarcia and opens Summons from the drawer. */
    private MainActivity openSummons() throws Exception {
        MainActivity main = login("mgarcia", "mgarcia123").get();
        openFromDrawer(main, CITACIONES);
        return main;
    }

    private static RecyclerView list(MainActivity main) {
        return main.findViewById(R.id.citaciones_list);
    }

    /** The row of the given position, scrolled into view. */
    private static View row(MainActivity main, int position) {
        // A holder exists only for bound rows, so the row is scrolled to and the looper run
        // briefly first.
        list(main).scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        return list(main).findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Hears the summons' error answer, as the screen's controller does. */
    public static class ErrorHeard {
        /**
         * Written on event delivery and read by the polling wait; volatile makes the write visible
         * if delivery runs on another thread.
         */
        volatile boolean heard;

        @Subscribe
        public void onError(ServerEvents.CitacionesErrorEvent event) {
            heard = true;
        }
    }

    private static long madrid(String time) {
        return LocalDateTime.parse(time).atZone(ZoneId.of("Europe/Madrid")).toInstant().toEpochMilli();
    }

    @Test
    public void summonsListHintCalendarAndRefresh() throws Exception {
        MainActivity main = openSummons();
        waitFor(() -> list(main).getAdapter().getItemCount() == 3);
        View first = row(main, 0);
        assertEquals("Grado en Ingeniería Informática - Entrega de documentación", text(first, R.id.citacion_row_plan));
        assertEquals("Escuela de Ingeniería - Secretaría", text(first, R.id.citacion_row_centro));
        assertEquals(main.getString(R.string.citaciones_inicio, "10/03/2025 10:00"), text(first, R.id.citacion_row_inicio));
        assertEquals(main.getString(R.string.citaciones_fin, "10/03/2025 10:15"), text(first, R.id.citacion_row_fin));
        // The third summons has no end, so its end line is hidden.
        assertEquals(View.GONE, row(main, 2).findViewById(R.id.citacion_row_fin).getVisibility());

        first.performClick();
        assertEquals(main.getString(R.string.citaciones_export_hint), ShadowToast.getTextOfLatestToast());

        first.performLongClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, intent.getAction());
        assertEquals(CalendarContract.Events.CONTENT_URI, intent.getData());
        assertEquals("Grado en Ingeniería Informática - Entrega de documentación",
                intent.getStringExtra(CalendarContract.Events.TITLE));
        assertEquals("Escuela de Ingeniería - Secretaría", intent.getStringExtra(CalendarContract.Events.EVENT_LOCATION));
        assertEquals(madrid("2025-03-10T10:00"), intent.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
        assertEquals(madrid("2025-03-10T10:15"), intent.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0));

        ((CitacionesFragment) container(main)).onRefresh();
        // Refresh must make a second request and stop the refresh indicator, and the list still
        // holds three summons.
        waitFor(() -> server.state().callCount(CitacionesEndpoints.RETRIEVE) == 2
                && !((android.support.v4.widget.SwipeRefreshLayout) main.findViewById(R.id.citaciones_swiperefresh)).isRefreshing());
        assertEquals(3, list(main).getAdapter().getItemCount());
    }

    @Test
    public void summonsWithoutEndIsNotSentToTheCalendar() throws Exception {
        MainActivity main = openSummons();
        waitFor(() -> list(main).getAdapter().getItemCount() == 3);
        row(main, 2).performLongClick();
        // Long-pressing the summons without an end starts no activity.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void serverErrorShowsRetryBarAndRetryLoads() throws Exception {
        // While unavailable, the load answers with this message, shown in a snackbar with a retry
        // action.
        CitacionesEndpoints.store(server.state()).setUnavailable("Citaciones no disponibles");
        MainActivity main = openSummons();
        waitFor(() -> main.findViewById(android.support.design.R.id.snackbar_text) != null);
        assertEquals("Citaciones no disponibles",
                text(main.findViewById(R.id.sigma_core_top_coordinator), android.support.design.R.id.snackbar_text));

        // Clearing the message makes the store available again before retry is pressed.
        CitacionesEndpoints.store(server.state()).setUnavailable(null);
        main.findViewById(android.support.design.R.id.snackbar_action).performClick();
        waitFor(() -> list(main).getAdapter().getItemCount() == 3);
        assertEquals(View.GONE, main.findViewById(R.id.no_data_banner).getVisibility());
    }

    @Test
    public void errorWhileTheScreenIsAwayShowsWhenItComesBack() throws Exception {
        ActivityController<MainActivity> controller = login("mgarcia", "mgarcia123");
        MainActivity main = controller.get();
        openFromDrawer(main, CITACIONES);
        waitFor(() -> list(main).getAdapter().getItemCount() == 3);
        CitacionesEndpoints.store(server.state()).setUnavailable("Citaciones no disponibles");
        ErrorHeard errors = new ErrorHeard();
        EventBus.getDefault().register(errors);
        // The answer can only come once the looper runs: the screen is away by then.
        ((CitacionesFragment) container(main)).onRefresh();
        controller.pause().stop();
        // The subscriber confirms the error event was posted before the screen returns, and is
        // then unregistered.
        waitFor(() -> errors.heard);
        EventBus.getDefault().unregister(errors);

        controller.start().resume();
        // On resume the error that came while away must be shown.
        waitFor(() -> main.findViewById(android.support.design.R.id.snackbar_text) != null);
        assertEquals("Citaciones no disponibles",
                text(main.findViewById(R.id.sigma_core_top_coordinator), android.support.design.R.id.snackbar_text));
    }
}
