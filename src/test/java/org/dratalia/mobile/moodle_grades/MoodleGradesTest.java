/*
 * Tests the grades module through the shell. open signs in and picks the module from the drawer,
 * and list and row read the fragment in the container. assertGrade checks the name, formatted
 * grade, range and colour of a row or of the detail header. A tap on a course with subgrades
 * replaces the container with MoodleGradesDumbFragment, one level per tap, and each Back climbs
 * out one level. Refreshes are started by calling onRefresh on the fragment and checked by the
 * GRADES call count and the spinner.
 */
package org.dratalia.mobile.moodle_grades;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.time.Duration;

import org.dratalia.mobile.academicmobile.ShellTestBase;
import org.dratalia.mobile.academicmobile.main.activities.MainActivity;
import org.dratalia.mobile.moodle_grades.mvp.view.MoodleGradesDumbFragment;
import org.dratalia.mobile.moodle_grades.mvp.view.MoodleGradesFragment;
import org.junit.Test;

import stubserver.MoodleEndpoints;

/**
 * Moodle grades against the stand-in server: mgarcia has Programación II (7.5, passed, with
 * subgrades two levels deep), Bases de Datos (3.9, failed, none) and Inglés B2 (no grade book).
 */
public class MoodleGradesTest extends ShellTestBase {
    /**
     * Drawer id passed to openFromDrawer.
     */
    private static final int MOODLEGRADES = 7;
    private MainActivity main;

    private void open() throws Exception {
        open("mgarcia", "mgarcia123");
    }

    private void open(String usuario, String password) throws Exception {
        main = login(usuario, password).get();
        openFromDrawer(main, MOODLEGRADES);
    }

    private RecyclerView list() {
        return container(main).getView().findViewById(R.id.grades_fragment_list);
    }

    private View row(int position) {
        // Lets 500 ms of looper time pass so layout and binding have run.
        // findViewHolderForAdapterPosition gives null for an unbound position, which fails here
        // with a NullPointerException.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return list().findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Name, grade, range and grade colour of a row (or of the detail's header). */
    private void assertGrade(View row, int name, int grade, int range, String title, double value, boolean pass) {
        assertEquals(title, text(row, name));
        // The expected grade is formatted with the moodle_grades_grade_format pattern, so the
        // comparison follows whatever that pattern produces.
        assertEquals(new DecimalFormat(main.getString(R.string.moodle_grades_grade_format)).format(value), text(row, grade));
        // Every course here is graded from 0.0 to 10.0.
        assertEquals(main.getString(R.string.moodle_grades_range, 0.0, 10.0), text(row, range));
        // A pass shows in the ok colour and a fail in the ko colour.
        assertEquals(ContextCompat.getColor(main, pass ? R.color.moodle_grades_ok : R.color.moodle_grades_ko),
                ((TextView) row.findViewById(grade)).getCurrentTextColor());
    }

    private void assertRow(int position, String title, double value, boolean pass) {
        assertGrade(row(position), R.id.course_row_name, R.id.course_row_grade, R.id.course_row_range, title, value, pass);
    }

    private void assertHeader(String title, double value, boolean pass) {
        assertGrade(container(main).getView(), R.id.grades_fragment_course_name, R.id.grades_fragment_course_grade,
                R.id.grades_fragment_range, title, value, pass);
    }

    private boolean refreshing() {
        return ((SwipeRefreshLayout) container(main).getView().findViewById(R.id.grades_fragment_refreshLayout)).isRefreshing();
    }

    @Test
    public void gradedCourses_subgradesLevelByLevel_backReturns_refreshAsksAgain() throws Exception {
        open();
        waitFor(() -> list().getAdapter().getItemCount() == 2 && !refreshing());
        assertRow(0, "Programación II", 7.5, true);
        assertRow(1, "Bases de Datos", 3.9, false);
        // The more mark shows on the course with subgrades and is hidden on the one without.
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.course_row_more_mark).getVisibility());
        assertEquals(View.INVISIBLE, row(1).findViewById(R.id.course_row_more_mark).getVisibility());
        // A course without subgrades does nothing on tap: the exact class check shows the
        // container still holds MoodleGradesFragment.
        row(1).performClick();
        assertEquals(MoodleGradesFragment.class, container(main).getClass());

        // Opening the course with subgrades replaces the container with the detail fragment,
        // listing two subgrades.
        row(0).performClick();
        waitFor(() -> container(main) instanceof MoodleGradesDumbFragment && list().getAdapter().getItemCount() == 2);
        assertHeader("Programación II", 7.5, true);
        assertRow(0, "Prácticas", 8.25, true);
        assertRow(1, "Examen final", 6.75, true);
        // One level deeper: Prácticas and its two practicals, the second below a pass.
        row(0).performClick();
        waitFor(() -> "Prácticas".equals(text(container(main).getView(), R.id.grades_fragment_course_name)));
        assertHeader("Prácticas", 8.25, true);
        assertRow(0, "Práctica 1: listas", 9.0, true);
        assertRow(1, "Práctica 2: árboles", 4.5, false);

        // Each Back climbs one level.
        main.onBackPressed();
        waitFor(() -> "Programación II".equals(text(container(main).getView(), R.id.grades_fragment_course_name)));
        main.onBackPressed();
        waitFor(() -> container(main) instanceof MoodleGradesFragment && list().getAdapter().getItemCount() == 2);
        assertRow(0, "Programación II", 7.5, true);

        ((MoodleGradesFragment) container(main)).onRefresh();
        // A second GRADES request and a stopped spinner mark the refresh as done.
        waitFor(() -> server.state().callCount(MoodleEndpoints.GRADES) == 2 && !refreshing());
        assertEquals(2, list().getAdapter().getItemCount());
    }

    @Test
    public void serverError_showsItsMessage_stopsTheSpinner_refreshLoads() throws Exception {
        // The server answers with an error carrying this message from before the screen opens.
        MoodleEndpoints.store(server.state()).setUnavailable("Moodle no disponible");
        open();
        waitFor(() -> main.findViewById(android.support.design.R.id.snackbar_text) != null);
        // The snackbar shows the server's message as given.
        assertEquals("Moodle no disponible", text(main.getWindow().getDecorView(), android.support.design.R.id.snackbar_text));
        assertFalse(refreshing());
        assertEquals(0, list().getAdapter().getItemCount());

        // null makes the server answer normally again.
        MoodleEndpoints.store(server.state()).setUnavailable(null);
        ((MoodleGradesFragment) container(main)).onRefresh();
        waitFor(() -> list().getAdapter().getItemCount() == 2 && !refreshing());
    }

    @Test
    public void failedRefresh_tapWhileTheListChangesIsIgnored_coursesStayAfterADetail() throws Exception {
        open();
        waitFor(() -> list().getAdapter().getItemCount() == 2 && !refreshing());
        // Only the refresh fails; the first load succeeded.
        MoodleEndpoints.store(server.state()).setUnavailable("Moodle no disponible");
        ((MoodleGradesFragment) container(main)).onRefresh();
        waitFor(() -> !refreshing());

        // A row taken before the change keeps its view but loses its adapter position.
        View first = row(0);
        // As when new courses are set: until the list is laid out again its rows have no position.
        list().getAdapter().notifyDataSetChanged();
        // The tap on a row without a position does nothing.
        first.performClick();
        assertEquals(MoodleGradesFragment.class, container(main).getClass());

        // After row() idles, the list is laid out again and the same row opens its detail.
        row(0).performClick();
        waitFor(() -> container(main) instanceof MoodleGradesDumbFragment);
        main.onBackPressed();
        // The courses from the first load are still there after the failed refresh and a trip into
        // a detail.
        waitFor(() -> container(main) instanceof MoodleGradesFragment && list().getAdapter().getItemCount() == 2);
    }

    @Test
    public void userWithoutCourses_emptyListAndTheSpinnerStops() throws Exception {
        // A user with no courses.
        open("cromero", "cromero123");
        waitFor(() -> !refreshing());
        assertEquals(0, list().getAdapter().getItemCount());
    }
}
