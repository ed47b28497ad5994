/*
 * Tests the grades module opened from the drawer against the stub server as mgarcia. The
 * expandable list shows records as groups and their grades as children, with a filter dialog whose
 * choices appear as removable chips, a detail screen per grade and a calendar export for
 * provisional grades. Rows are reached by flat position: 0 is the first record, and once it is
 * expanded, positions 1 onwards are its grades. newGrade adds a grade to record 501 in the
 * server's store, and push hands FirebaseMessageService a message with that grade's keys. Tests
 * then check the notification, the snackbar or the detail that opens. The controller field lets a
 * test stop the activity before a push and restart it afterwards.
 */
package org.dratalia.mobile.samov;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.CalendarContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;

import java.time.Duration;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.dratalia.mobile.academicmobile.ShellTestBase;
import org.dratalia.mobile.academicmobile.firebase.FirebaseMessageService;
import org.dratalia.mobile.academicmobile.main.activities.MainActivity;
import org.dratalia.mobile.samov.detail.SamovDetailFragment;
import org.dratalia.mobile.samov.main.SamovFilterDialog;
import org.dratalia.mobile.samov.main.SamovMainFragment;
import org.dratalia.mobile.sigmacore.sql.UserHelper;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import stubserver.SamovEndpoints;

public class SamovTest extends ShellTestBase {
    /**
     * The values that openFromDrawer, module and the drawer's findItem take for each module.
     */
    private static final int SAMOV = 0;
    private static final int CITACIONES = 5;
    private static final int PERFIL = 8;
    private static final int HOME = 6;

    private ActivityController<MainActivity> controller;

    /** Signs in as mgarcia and opens Grades from the drawer; waits for its records. */
    private MainActivity openGrades() throws Exception {
        controller = login("mgarcia", "mgarcia123");
        MainActivity main = controller.get();
        openFromDrawer(main, SAMOV);
        // At least one record group means the grades answer has been bound.
        waitFor(() -> list(main).getExpandableListAdapter().getGroupCount() > 0);
        return main;
    }

    private static ExpandableListView list(MainActivity main) {
        return main.findViewById(R.id.samov_main_listview);
    }

    /** Runs the main looper over a frame, so the list lays out its rows. */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** The subjects of a record as the list shows them, expanding it first. */
    private static List<String> subjects(MainActivity main, int group) {
        ExpandableListView list = list(main);
        // Child rows are built by calling the adapter's getChildView with no convertView, so names
        // are read even for rows outside the visible part of the list.
        list.expandGroup(group);
        idle();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getExpandableListAdapter().getChildrenCount(group); i++) {
            View row = list.getExpandableListAdapter().getChildView(group, i, false, null, list);
            names.add(text(row, R.id.row_calificacion_asignatura));
        }
        return names;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The texts of the chips shown. */
    private static List<String> chips(MainActivity main) {
        ViewGroup chips = main.findViewById(R.id.samov_main_tag_view);
        List<String> texts = new ArrayList<>();
        // A chip view that is not VISIBLE yields an empty list, whatever children it still holds.
        for (int i = 0; chips.getVisibility() == View.VISIBLE && i < chips.getChildCount(); i++) {
            texts.add(text(chips.getChildAt(i), android.R.id.text1));
        }
        return texts;
    }

    /** The row of the given flat position, scrolled into view. */
    private static View row(MainActivity main, int position) {
        ExpandableListView list = list(main);
        // setSelection scrolls the row into view, and getChildAt indexes only the visible
        // children; for example, position 6 with first visible position 2 is child 4.
        list.setSelection(position);
        idle();
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** Taps the row of the given flat position, as the user does. */
    private static void tapRow(MainActivity main, int position) {
        ExpandableListView list = list(main);
        // performItemClick passes the row view, flat position and id as a real tap would, so the
        // list's own click handling runs: it expands a record or opens a grade.
        list.performItemClick(row(main, position), position, list.getItemIdAtPosition(position));
        idle();
    }

    /** Taps the grade of the given flat position and waits for its detail. */
    private static View openDetail(MainActivity main, int position) throws Exception {
        tapRow(main, position);
        waitFor(() -> container(main) instanceof SamovDetailFragment);
        return container(main).getView();
    }

    private static String snackbar(MainActivity main) {
        TextView text = main.findViewById(android.support.design.R.id.snackbar_text);
        // Null while no snackbar is shown.
        return text == null ? null : text.getText().toString();
    }

    private static long madrid(String time) {
        // Reads a zoneless local time as Madrid time; for example, "2025-02-03T10:30" falls in
        // winter at UTC+1, which is the instant 09:30 UTC.
        return LocalDateTime.parse(time).atZone(ZoneId.of("Europe/Madrid")).toInstant().toEpochMilli();
    }

    /** A new final grade of Ingeniería del Software on record 501, as the server would publish it. */
    private void newGrade() {
        SamovEndpoints.Calificacion c = new SamovEndpoints.Calificacion();
        c.idAsignatura = 204;
        c.asignatura = "Ingeniería del Software";
        c.creditos = 6;
        c.anoAcademicoNum = 2024;
        c.semestre = 2;
        c.numConvocatoria = 1;
        c.convocatoria = "Ordinaria";
        c.nota = 7.5f;
        c.codCalificacion = "NT";
        c.calificacion = "Notable";
        c.fecha = "2025-06-20";
        // addCalificacion returns true when the grade was added, so the test stops here if record
        // 501 of user 10001 did not take it.
        assertTrue(SamovEndpoints.store(server.state()).addCalificacion("10001", 501, c));
    }

    /** Delivers the push of a grade as the host does: its data map, the grade's keys in the message. */
    private void push(String asignatura) {
        Map<String, String> message = new HashMap<>();
        message.put("modulo", "SAMOV");
        message.put("perfil", "ALU");
        // The push carries the token of the user stored on the device, read through UserHelper.
        message.put("token", UserHelper.getUser(app).getToken());
        message.put("exp", "501");
        message.put("ano", "2024");
        message.put("sem", "2");
        message.put("asig", asignatura);
        message.put("conv", "1");
        // The grade keys travel as one JSON string under the data key "message", not as separate
        // data entries.
        Robolectric.setupService(FirebaseMessageService.class)
                .onMessageReceived(new RemoteMessage(Collections.singletonMap("message", new Gson().toJson(message))));
    }

    @Test
    public void gradesShowRecordsWithCreditsAndRefreshAsksAgain() throws Exception {
        MainActivity main = openGrades();
        ExpandableListView list = list(main);
        assertEquals(2, list.getExpandableListAdapter().getGroupCount());
        View group = list.getChildAt(0);
        assertEquals("Grado en Ingeniería Informática", text(group, R.id.row_expediente_plan));
        ProgressBar credits = group.findViewById(R.id.row_expediente_progreso);
        // Max 24000 and progress 1800 are the 240 and 18 credits checked below, each times 100.
        assertEquals(24000, credits.getMax());
        assertEquals(1800, credits.getProgress());
        // The credits text is GONE while the record is collapsed; the tap below brings it up.
        assertEquals(View.GONE, group.findViewById(R.id.row_expediente_creditos).getVisibility());

        tapRow(main, 0);
        // Tapping position 0 expands the first record, and its row is fetched anew before it is
        // read.
        group = row(main, 0);
        assertEquals("Escuela de Ingeniería", text(group, R.id.row_expediente_descripcion));
        assertEquals(String.format(Locale.getDefault(), main.getString(R.string.samov_creditos_formato), 18f, 240f),
                text(group, R.id.row_expediente_creditos));
        assertEquals(Arrays.asList("Sistemas Operativos", "Redes de Computadores", "Bases de Datos",
                "Cálculo", "Cálculo", "Programación I"), subjects(main, 0));
        // Flat position 3 is the third grade of the expanded record, Bases de Datos.
        View provisional = row(main, 3);
        assertEquals("SB", text(provisional, R.id.row_calificacion_nota));
        assertEquals("03/02/2025", text(provisional, R.id.row_calificacion_fecha_dato));
        assertEquals(View.VISIBLE, provisional.findViewById(R.id.row_calificacion_provisional).getVisibility());

        newGrade();
        ((SamovMainFragment) container(main)).onRefresh();
        // Seven children after the refresh: the six from before plus the grade newGrade added,
        // which comes first.
        waitFor(() -> list.getExpandableListAdapter().getChildrenCount(0) == 7);
        // Two GRADES calls: the first opening and the refresh.
        assertEquals(2, server.state().callCount(SamovEndpoints.GRADES));
        assertEquals("Ingeniería del Software", subjects(main, 0).get(0));
    }

    @Test
    public void filterNarrowsAndOrdersShowsChipsAndIsKept() throws Exception {
        MainActivity main = openGrades();
        assertTrue(chips(main).isEmpty());

        shadowOf(main).clickMenuItem(R.id.samov_menuitem_main_filter);
        idle();
        Dialog dialog = ((SamovFilterDialog) container(main).getChildFragmentManager()
                .findFragmentByTag("filter_dialog")).getDialog();
        Spinner years = dialog.findViewById(R.id.spinner_a_academico);
        assertEquals(3, years.getCount());
        assertEquals("2023 - 2024", years.getItemAtPosition(2));
        // Index 2 of the three-entry spinner is the year "2023 - 2024".
        years.setSelection(2);
        // With that year and these four options, the first record keeps two grades in descending
        // alphabetical order and the second record keeps none.
        for (int id : new int[]{R.id.alfabetico, R.id.desc, R.id.incluir_superadas, R.id.incluir_definitivas}) {
            dialog.findViewById(id).performClick();
        }
        dialog.findViewById(R.id.aplicar).performClick();
        idle();

        assertEquals(Arrays.asList("Programación I", "Cálculo"), subjects(main, 0));
        assertEquals(0, list(main).getExpandableListAdapter().getChildrenCount(1));
        assertEquals(Arrays.asList("Año académico", "Superadas", "Definitivas"), chips(main));

        ViewGroup chipView = main.findViewById(R.id.samov_main_tag_view);
        // Child 1 is the Superadas chip; removing it drops that filter and brings back a second
        // Cálculo grade.
        chipView.getChildAt(1).performClick();
        idle();
        assertEquals(Arrays.asList("Año académico", "Definitivas"), chips(main));
        assertEquals(Arrays.asList("Programación I", "Cálculo", "Cálculo"), subjects(main, 0));

        // Leaving for another module and coming back keeps the filter, with the same chips and
        // rows.
        openFromDrawer(main, CITACIONES);
        openFromDrawer(main, SAMOV);
        waitFor(() -> list(main).getExpandableListAdapter().getGroupCount() > 0);
        assertEquals(Arrays.asList("Año académico", "Definitivas"), chips(main));
        assertEquals(Arrays.asList("Programación I", "Cálculo", "Cálculo"), subjects(main, 0));
    }

    @Test
    public void provisionalGradeDetailExportsItsRevisionToTheCalendar() throws Exception {
        MainActivity main = openGrades();
        tapRow(main, 0);
        View detail = openDetail(main, 3);
        assertEquals("Bases de Datos", text(detail, R.id.samov_detail_asignatura));
        assertEquals("SB", text(detail, R.id.samov_detail_nota));
        View export = detail.findViewById(R.id.samov_detail_export);
        // Lets 600 ms of looper time pass before the export button's visibility is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(View.VISIBLE, export.getVisibility());

        tap(export);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, intent.getAction());
        assertEquals(CalendarContract.Events.CONTENT_URI, intent.getData());
        // The event's begin time is the revision time read as Madrid time through madrid.
        assertEquals(madrid("2025-02-03T10:30"), intent.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
        assertEquals(main.getString(R.string.samov_revision) + ": Bases de Datos",
                intent.getStringExtra(CalendarContract.Events.TITLE));
        assertEquals("Despacho 2.14", intent.getStringExtra(CalendarContract.Events.EVENT_LOCATION));
    }

    @Test
    public void finalGradeDetailHasNoExportAndItsHeaderGoesBack() throws Exception {
        MainActivity main = openGrades();
        tapRow(main, 0);
        // Flat position 6 is the last grade of the expanded record, Programación I.
        View detail = openDetail(main, 6);
        assertEquals("Programación I", text(detail, R.id.samov_detail_asignatura));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertNotEquals(View.VISIBLE, detail.findViewById(R.id.samov_detail_export).getVisibility());

        // Tapping the detail header returns to the grades list.
        detail.findViewById(R.id.samov_detail_grupo_cabecera).performClick();
        waitFor(() -> container(main) instanceof SamovMainFragment);
    }

    @Test
    public void leavingAGradeDetailByDrawerOrPinnedButtonOpensThatModule() throws Exception {
        MainActivity main = openGrades();
        tapRow(main, 0);
        openDetail(main, 3);
        openFromDrawer(main, PERFIL);
        // Leaving the detail by the drawer puts the profile module's name in the title.
        assertEquals(main.getString(module(PERFIL).getModuleName()), title(main));

        openFromDrawer(main, SAMOV);
        waitFor(() -> list(main).getExpandableListAdapter().getGroupCount() > 0);
        // The record is still expanded.
        openDetail(main, 3);
        // The main_direct_access button leads to the HOME module, which becomes checked in the
        // drawer.
        tap(main.findViewById(R.id.main_direct_access));
        waitFor(() -> drawer(main).findItem(HOME).isChecked());
        assertEquals(main.getString(module(HOME).getModuleName()), title(main));
    }

    @Test
    public void serverErrorShowsRetryThatLoadsTheGrades() throws Exception {
        // While a message is set, grade requests fail with it; setting null below lets them
        // through again.
        SamovEndpoints.store(server.state()).setUnavailable("Servicio de calificaciones en mantenimiento");
        controller = login("mgarcia", "mgarcia123");
        MainActivity main = controller.get();
        openFromDrawer(main, SAMOV);
        waitFor(() -> "Servicio de calificaciones en mantenimiento".equals(snackbar(main)));

        SamovEndpoints.store(server.state()).setUnavailable(null);
        // The snackbar's action retries the load, which now brings both records.
        main.findViewById(android.support.design.R.id.snackbar_action).performClick();
        waitFor(() -> list(main).getExpandableListAdapter().getGroupCount() == 2);
    }

    @Test
    public void pushNamesTheSubjectAndOpensItsDetail() throws Exception {
        // The activity is stopped before the push, so no screen is in front when it is handled.
        controller = login("mgarcia", "mgarcia123").pause().stop();
        newGrade();
        push("204");

        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // SAMOV also serves as the notification id here.
        Notification shown = shadowOf(notifications).getNotification(SAMOV);
        assertEquals("Ingeniería del Software", shadowOf(shown).getContentText().toString());
        // The only GRADES call is the one made while handling the push, since the grades screen
        // was never opened.
        assertEquals(1, server.state().callCount(SamovEndpoints.GRADES));

        // Restarts the activity with the notification's saved intent, as a tap on the notification
        // would.
        controller.newIntent(shadowOf(shown.contentIntent).getSavedIntent()).restart().resume();
        MainActivity main = controller.get();
        waitFor(() -> container(main) instanceof SamovDetailFragment);
        assertEquals("Ingeniería del Software", text(container(main).getView(), R.id.samov_detail_asignatura));
        // Back from a detail reached through a push lands on the grades list.
        main.onBackPressed();
        waitFor(() -> container(main) instanceof SamovMainFragment);
    }

    @Test
    public void pushOfAnUnknownGradeShowsNothing() throws Exception {
        controller = login("mgarcia", "mgarcia123").pause().stop();
        // Without newGrade the server has no grade 204 on record 501, so no notification is
        // posted.
        push("204");
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNull(shadowOf(notifications).getNotification(SAMOV));
    }

    @Test
    public void pushWithGradesOpenShowsTheNewGrade() throws Exception {
        MainActivity main = openGrades();
        newGrade();
        push("204");
        // With grades open, the push shows a snackbar of samov_push_title_single and the subject
        // name, and the list gets the new grade first.
        waitFor(() -> (main.getString(R.string.samov_push_title_single) + ": Ingeniería del Software").equals(snackbar(main)));
        assertEquals("Ingeniería del Software", subjects(main, 0).get(0));
    }
}
