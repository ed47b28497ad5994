/*
 * Drives the surveys module end to end in Robolectric. openSurveys signs in and waits for the
 * grouped list. openSurvey taps a row and builds ResponderEncuestaActivity from the intent the
 * list started. The page, options, select, answer and swipe helpers move the ViewPager to a page
 * before they read or change it. returnToList hands the survey's result code back to the host and
 * waits for the list to be requested again. Server effects are checked on the server's state, by
 * call counts per endpoint and by the survey records that survey() looks up.
 */
package org.dratalia.mobile.encuestas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.dratalia.mobile.academicmobile.ShellTestBase;
import org.dratalia.mobile.academicmobile.main.activities.MainActivity;
import org.dratalia.mobile.encuestas.detail.ResponderEncuestaActivity;
import org.dratalia.mobile.sigmacore.integration.ConnectionConfig;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.EncuestasEndpoints;

/**
 * Surveys against the stand-in server: list, answering pager, navigation sheet, save, send, wrong
 * teacher and leaving.
 */
public class EncuestasTest extends ShellTestBase {

    /**
     * Set by openSurveys to the main activity; the list, its rows and the queue of started intents
     * are all read from it, so every test calls openSurveys first.
     */
    private FragmentActivity host;
    /**
     * Controller of the last survey built by openSurvey, kept so a test can pause and resume that
     * screen.
     */
    private ActivityController<ResponderEncuestaActivity> survey;

    @Test
    public void openSurveys_listGroupedByType_pullToRefreshAsksAgain() throws Exception {
        openSurveys();
        List<String> titles = rowTitles();
        // Headers sit at rows 0, 3 and 6, each followed by its own surveys, eight rows in all.
        assertEquals(Arrays.asList("Encuestas de asignatura", "Encuestas de profesorado", "Encuestas de plan de estudios"),
                Arrays.asList(titles.get(0), titles.get(3), titles.get(6)));
        // Order within a group is not fixed, so the two subject rows (1 and 2) and the two teacher
        // rows (4 and 5) are compared as sets.
        assertEquals(new HashSet<>(Arrays.asList("Cálculo I", "Programación I")), new HashSet<>(titles.subList(1, 3)));
        assertEquals(new HashSet<>(Arrays.asList("Cálculo I", "Programación I")), new HashSet<>(titles.subList(4, 6)));
        assertEquals("Grado en Ingeniería Informática", titles.get(7));
        // Begun surveys (answers already saved) are marked.
        assertEquals(View.VISIBLE, row("Programación I", false).findViewById(R.id.encuestas_row_empezada).getVisibility());
        // With false, row() picks the subject-group row, since teacher rows carry the
        // delete-teacher button.
        assertEquals(View.INVISIBLE, row("Cálculo I", false).findViewById(R.id.encuestas_row_empezada).getVisibility());

        // A swipe shows the spinner and calls the listener; the spinner stops with the new answer.
        SwipeRefreshLayout refresh = host.findViewById(R.id.encuestas_lista_refresh);
        // No real swipe is made: the spinner is switched on by hand and the fragment's refresh
        // listener is called directly.
        refresh.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listFragment()).onRefresh();
        waitFor(() -> !refresh.isRefreshing());
        // Two list requests: the one made on opening and the one made by the refresh.
        assertEquals(2, server.state().callCount(EncuestasEndpoints.SURVEY_LIST));
        assertEquals(8, rowTitles().size());
    }

    @Test
    public void openSurvey_pagesThroughQuestions_navigationSheetJumps() throws Exception {
        openSurveys();
        ResponderEncuestaActivity a = openSurvey("Cálculo I");
        ViewPager pager = a.findViewById(R.id.pager);
        // Five questions plus the final send page.
        assertEquals(6, pager.getAdapter().getCount());
        // Ordered by dimension, then question: single choice with the scale's labels, multiple
        // choice, then free text.
        assertEquals("Los contenidos de la asignatura se explican con claridad", enunciado(a, 0));
        assertEquals("1 - Totalmente en desacuerdo", options(a, 0).get(0).getText().toString());
        // This scale fits these options, so the info button stays gone; the teacher survey in
        // scaleNotFittingTheOptions is the opposite case.
        assertEquals(View.GONE, page(a, 0).getView().findViewById(R.id.encuestas_respuesta_test_infoescala).getVisibility());
        assertEquals(a.getString(R.string.mono_obligatoria), text(a, 0, R.id.encuestas_pregunta_test_hint));
        assertEquals("Los materiales de la asignatura son útiles", enunciado(a, 1));
        assertEquals("¿Qué recursos ha utilizado?", enunciado(a, 2));
        assertEquals(a.getString(R.string.encuestas_multi_opcional), text(a, 2, R.id.encuestas_pregunta_test_hint));
        assertEquals("Apuntes", options(a, 2).get(0).getText().toString());
        assertEquals("¿Qué destacaría de la asignatura?", enunciado(a, 3));
        // Free-text pages have an input box instead of an option list.
        assertNotNull(page(a, 3).getView().findViewById(R.id.encuestas_pregunta_libre_input_respuesta));
        assertEquals("¿Qué cambiaría de la asignatura?", enunciado(a, 4));
        // The final page: sending waits for the mandatory answers.
        View send = page(a, 5).getView().findViewById(R.id.layout_enviar);
        assertFalse(send.isEnabled());
        assertEquals(View.VISIBLE, page(a, 5).getView().findViewById(R.id.encuestas_finalizar_error_obligatorias).getVisibility());

        // Answers the first question with its fourth option, so the sheet can show an answered row
        // next to an unanswered one.
        select(a, 0, 3);
        List<TextView> nav = openNavigation(a);
        assertEquals(6, nav.size());
        // Rows repeat each question's text; the asterisk follows the first question, whose hint
        // says mandatory, and not the optional third.
        assertEquals("Los contenidos de la asignatura se explican con claridad *", nav.get(0).getText().toString());
        // An unstyled TextView may return a null typeface, read here as style 0, which is
        // Typeface.NORMAL. The answered first question is plain while the unanswered second one is
        // bold.
        assertEquals(Typeface.NORMAL, nav.get(0).getTypeface() == null ? 0 : nav.get(0).getTypeface().getStyle());
        assertEquals(Typeface.BOLD, nav.get(1).getTypeface().getStyle());
        assertEquals("¿Qué recursos ha utilizado?", nav.get(2).getText().toString());
        // The sixth row leads to the send page and is labelled from resources.
        assertEquals(a.getString(R.string.encuestas_nav_enviar), nav.get(5).getText().toString());
        // A tap on a row moves the pager to that question; idle() lets the jump run before the
        // check.
        nav.get(4).performClick();
        idle();
        assertEquals(4, pager.getCurrentItem());
        // With the sheet opened afresh, its last row jumps to the send page.
        openNavigation(a).get(5).performClick();
        idle();
        assertEquals(5, pager.getCurrentItem());
    }

    @Test
    public void saveForLater_answersComeBackWhenOpenedAgain() throws Exception {
        openSurveys();
        ResponderEncuestaActivity a = openSurvey("Cálculo I");
        // Option index 4 of the scale is saved on the server as "5". Server question numbers are
        // one above the page: page 0 is question 1, page 2 is question 3, page 3 is question 4.
        select(a, 0, 4);
        // Two options of the multiple-choice page, both kept.
        select(a, 2, 0);
        select(a, 2, 2);
        answer(a, 3, "Las prácticas");
        // A tap whose animation is cut short by the screen pausing leaves the buttons working.
        page(a, 5).getView().findViewById(R.id.save_layout).performClick();
        survey.pause().resume();
        // The tap is repeated on the final page after the resume; clickOnFinalPage lets 400 ms of
        // looper time pass so delayed work runs.
        clickOnFinalPage(a, R.id.save_layout);
        waitFor(a::isFinishing);
        // Saving finishes with RESULT_OK, which returnToList then passes to the host.
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        returnToList(a);
        EncuestasEndpoints.Survey saved = survey("Cálculo I", "asignatura");
        assertEquals(Collections.singleton("5"), saved.seleccion(1));
        assertEquals(new HashSet<>(Arrays.asList("Apuntes", "Campus virtual")), saved.seleccion(3));
        assertEquals("Las prácticas", saved.respuestaLibre(4));
        // Saved but not sent, so the survey is not marked finished.
        assertFalse(saved.isFinalizada());

        // Opening the survey again loads the saved answers into the pages.
        ResponderEncuestaActivity again = openSurvey("Cálculo I");
        assertTrue(options(again, 0).get(4).isChecked());
        // Single choice: the neighbouring option 3 is left unchecked.
        assertFalse(options(again, 0).get(3).isChecked());
        assertTrue(options(again, 2).get(2).isChecked());
        assertEquals("Las prácticas", ((EditText) page(again, 3).getView()
                .findViewById(R.id.encuestas_pregunta_libre_input_respuesta)).getText().toString());
    }

    @Test
    public void send_answeredInOrderAndSwipedToSendPage_sendsAndLeavesList_mandatoryMissingKeepsItDisabled() throws Exception {
        openSurveys();
        ResponderEncuestaActivity a = openSurvey("Cálculo I");
        // Two scale answers, so of the mandatory questions only the last, free-text one is still
        // missing.
        select(a, 0, 2);
        select(a, 1, 1);
        // The last question is mandatory: blank counts as unanswered.
        answer(a, 4, "   ");
        // answer() left the pager on page 4, so one swipe forward shows the send page, page 5.
        View finish = swipe(a).getView();
        assertFalse(finish.findViewById(R.id.layout_enviar).isEnabled());
        assertEquals(View.VISIBLE, finish.findViewById(R.id.encuestas_finalizar_error_obligatorias).getVisibility());
        // A tap on the disabled button must not reach the server; 400 ms of looper time let any
        // delayed send run before the count is read.
        tap(finish.findViewById(R.id.layout_enviar));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(0, server.state().callCount(EncuestasEndpoints.SEND_SURVEY));

        // page() inside answer() moves the pager back to page 4, so the next swipe reaches page 5
        // again.
        answer(a, 4, "Nada");
        finish = swipe(a).getView();
        assertTrue(finish.findViewById(R.id.layout_enviar).isEnabled());
        assertEquals(View.GONE, finish.findViewById(R.id.encuestas_finalizar_error_obligatorias).getVisibility());
        tap(finish.findViewById(R.id.layout_enviar));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        waitFor(a::isFinishing);
        EncuestasEndpoints.Survey sent = survey("Cálculo I", "asignatura");
        assertTrue(sent.isFinalizada());
        // Page 4 is question 5 on the server.
        assertEquals("Nada", sent.respuestaLibre(5));
        returnToList(a);
        assertEquals(Arrays.asList("Encuestas de asignatura", "Programación I", "Encuestas de profesorado"),
                rowTitles().subList(0, 3));
    }

    @Test
    public void sendError_showsServerMessage_andStays() throws Exception {
        openSurveys();
        // The study-plan survey: its first question is optional, and send can be tapped without
        // answering anything.
        ResponderEncuestaActivity a = openSurvey("Grado en Ingeniería Informática");
        assertEquals(a.getString(R.string.mono_opcional), text(a, 0, R.id.encuestas_pregunta_test_hint));
        // The real token is kept so it can be put back for the second send.
        String token = ConnectionConfig.getInstance().getUserToken();
        // With another token the server refuses the send, and its message comes back as a toast.
        ConnectionConfig.getInstance().updateToken("caducado");
        clickOnFinalPage(a, R.id.layout_enviar);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Sesión caducada o no válida", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        // The loading dialog is removed after the failure, before the second send is tried.
        waitFor(() -> a.getSupportFragmentManager().findFragmentByTag("loading.dialog") == null);

        // Sent again, it shows the loading dialog again while it is on its way.
        ConnectionConfig.getInstance().updateToken(token);
        List<String> shown = new ArrayList<>();
        // Records the tag of each fragment started in the activity's own manager (false leaves out
        // child managers), so the loading dialog is seen even if it is gone before the next check.
        a.getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentStarted(FragmentManager fm, Fragment f) {
                shown.add(f.getTag());
            }
        }, false);
        clickOnFinalPage(a, R.id.layout_enviar);
        waitFor(a::isFinishing);
        assertTrue(shown.contains("loading.dialog"));
        // The plan survey is looked up with the type "plan".
        assertTrue(survey("Grado en Ingeniería Informática", "plan").isFinalizada());
    }

    @Test
    public void scaleNotFittingTheOptions_infoButtonShowsItsDescription() throws Exception {
        openSurveys();
        // With true, the row in the teacher group is used. Its scale does not match its options,
        // so they read as letters and the info button shows.
        ResponderEncuestaActivity a = openSurvey(row("Cálculo I", true));
        assertEquals("A", options(a, 0).get(0).getText().toString());
        View info = page(a, 0).getView().findViewById(R.id.encuestas_respuesta_test_infoescala);
        assertEquals(View.VISIBLE, info.getVisibility());
        // The dialog's texts are gathered from every TextView in its window, and the scale
        // description is one of them.
        info.performClick();
        assertTrue(dialogTexts(ShadowDialog.getLatestDialog()).toString().contains("NS: no sabe o no contesta."));
    }

    @Test
    public void wrongTeacher_confirmDropsSurveyWithSuccessMessage() throws Exception {
        openSurveys();
        // Subject rows carry no delete-teacher button.
        assertNull(row("Cálculo I", false).findViewById(R.id.encuestas_row_eliminar_profesor));
        // Closed with Back, the dialog is gone, and does not come back with the screen.
        row("Cálculo I", true).findViewById(R.id.encuestas_row_eliminar_profesor).performClick();
        idle();
        // Back closes the dialog, and the tag check shows its fragment was removed as well.
        ShadowDialog.getLatestDialog().onBackPressed();
        idle();
        assertNull(listFragment().getChildFragmentManager().findFragmentByTag("dialog.delete.prof"));

        row("Cálculo I", true).findViewById(R.id.encuestas_row_eliminar_profesor).performClick();
        idle();
        // The second tap shows a confirmation whose message is encuestas_delete_profesor.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialogTexts(dialog).contains(host.getString(R.string.encuestas_delete_profesor)));
        // Confirming reports the wrong teacher to the server and reloads the list.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Three conditions are awaited together: the success text somewhere in the window, a
        // second list request and a stopped spinner.
        waitFor(() -> viewWithText(host.getWindow().getDecorView(),
                host.getString(R.string.encuestas_encuesta_eliminada_exito)) != null
                && server.state().callCount(EncuestasEndpoints.SURVEY_LIST) == 2
                && !((SwipeRefreshLayout) host.findViewById(R.id.encuestas_lista_refresh)).isRefreshing());
        assertTrue(survey("Cálculo I", "profesor").isProfesorIncorrecto());
        assertEquals(Arrays.asList("Encuestas de profesorado", "Programación I", "Encuestas de plan de estudios"),
                rowTitles().subList(3, 6));
    }

    @Test
    public void leaving_asksToSaveFirstOrLeave() throws Exception {
        openSurveys();
        ResponderEncuestaActivity a = openSurvey("Cálculo I");
        ViewPager pager = a.findViewById(R.id.pager);
        // Back on the survey asks first instead of finishing.
        a.onBackPressed();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialogTexts(ask).contains(a.getString(R.string.encuestas_msg_salir)));
        // The positive button jumps to the final page (5), where the save and send buttons are,
        // and keeps the screen open.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(5, pager.getCurrentItem());
        assertFalse(a.isFinishing());

        a.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        // The negative button leaves without saving: the result is canceled and no send request is
        // made.
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
        assertEquals(0, server.state().callCount(EncuestasEndpoints.SEND_SURVEY));
    }

    // ---- helpers ----

    /** Signs in as mgarcia from the launcher and opens Surveys from the drawer; waits for the list. */
    private void openSurveys() throws Exception {
        MainActivity main = login("mgarcia", "mgarcia123").get();
        openFromDrawer(main, EncuestasModule.MODULE_ID);
        host = main;
        // Forget what the shell started before, so the next one is the survey's.
        while (shadowOf(main).getNextStartedActivityForResult() != null) {
            continue;
        }
        // One list request and at least one laid-out row mean the list is ready.
        waitFor(() -> server.state().callCount(EncuestasEndpoints.SURVEY_LIST) == 1 && !rowTitles().isEmpty());
    }

    private Fragment listFragment() {
        // The list fragment sits in the shell's module container, whose id comes from the core
        // library's resources.
        return host.getSupportFragmentManager().findFragmentById(org.dratalia.mobile.sigmacore.R.id.sigma_core_module_container);
    }

    private static void idle() {
        // Runs the main-looper tasks that are due now without moving the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Measures and lays the view out at a fixed 1080 by 4000 pixels so a RecyclerView binds and
     * attaches its rows. Rows below 4000 pixels are not attached, so getChildCount does not count
     * them.
     */
    private static void layout(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, 4000);
    }

    /**
     * Titles of every attached row, headers included, from top to bottom.
     */
    private List<String> rowTitles() {
        RecyclerView list = host.findViewById(R.id.encuestas_lista);
        layout(list);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.encuestas_row_encuestas_texto)).getText().toString());
        }
        return titles;
    }

    /**
     * Returns the first clickable row (headers excluded) with this title that has the
     * delete-teacher button exactly when teacher is true. A title occurs in both the subject and
     * teacher groups, so the flag tells them apart; with no match it fails the test.
     */
    private View row(String title, boolean teacher) {
        RecyclerView list = host.findViewById(R.id.encuestas_lista);
        layout(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView t = row.findViewById(R.id.encuestas_row_encuestas_texto);
            if (row.getId() == R.id.encuestas_row_clickable && t.getText().toString().equals(title)
                    && teacher == (row.findViewById(R.id.encuestas_row_eliminar_profesor) != null)) {
                return row;
            }
        }
        throw new AssertionError("no row " + title);
    }

    private ResponderEncuestaActivity openSurvey(String title) throws Exception {
        return openSurvey(row(title, false));
    }

    /**
     * The list starts the survey for a result. The intent is only peeked so returnToList can take
     * it later, and the activity is built from it by hand because Robolectric does not launch it.
     */
    private ResponderEncuestaActivity openSurvey(View row) throws Exception {
        row.performClick();
        waitFor(() -> shadowOf(host).peekNextStartedActivityForResult() != null);
        Intent intent = shadowOf(host).peekNextStartedActivityForResult().intent;
        // setup() runs the activity through create, start and resume; the controller is kept in
        // the survey field.
        survey = Robolectric.buildActivity(ResponderEncuestaActivity.class, intent).setup();
        ResponderEncuestaActivity a = survey.get();
        idle();
        return a;
    }

    /** The result goes back to the list, which asks for it again. */
    private void returnToList(ResponderEncuestaActivity a) throws Exception {
        // The count is taken first so a reload is recognised however many list requests came
        // before.
        int before = server.state().callCount(EncuestasEndpoints.SURVEY_LIST);
        // Takes the intent openSurvey peeked; receiveResult pairs it with the survey's own result
        // code and no data.
        Intent intent = shadowOf(host).getNextStartedActivityForResult().intent;
        shadowOf(host).receiveResult(intent, shadowOf(a).getResultCode(), null);
        waitFor(() -> server.state().callCount(EncuestasEndpoints.SURVEY_LIST) > before
                && !((SwipeRefreshLayout) host.findViewById(R.id.encuestas_lista_refresh)).isRefreshing());
    }

    /**
     * Moves the pager to the page without animation before reading it, so callers leave the pager
     * on that page. The fragment comes from the adapter for that position, and its view is then
     * laid out.
     */
    private static Fragment page(ResponderEncuestaActivity a, int position) {
        ViewPager pager = a.findViewById(R.id.pager);
        pager.setCurrentItem(position, false);
        idle();
        Fragment f = (Fragment) pager.getAdapter().instantiateItem(pager, position);
        layout(f.getView());
        return f;
    }

    /**
     * Text of a view on a page, read after moving the pager to that page.
     */
    private static String text(ResponderEncuestaActivity a, int position, int id) {
        return ((TextView) page(a, position).getView().findViewById(id)).getText().toString();
    }

    private static String enunciado(ResponderEncuestaActivity a, int position) {
        return text(a, position, R.id.encuestas_pregunta_enunciado);
    }

    /**
     * Checked text views of the option rows on a page, in list order; index n is the n-th option
     * shown.
     */
    private static List<CheckedTextView> options(ResponderEncuestaActivity a, int position) {
        RecyclerView list = page(a, position).getView().findViewById(R.id.encuestas_respuesta_test_lista);
        layout(list);
        List<CheckedTextView> options = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            options.add((CheckedTextView) list.getChildAt(i).findViewById(R.id.encuestas_respuesta_test_respuesta));
        }
        return options;
    }

    /**
     * Clicks the row holding the option rather than the text view, then lets 300 ms of looper time
     * pass for delayed work.
     */
    private static void select(ResponderEncuestaActivity a, int position, int option) {
        ((View) options(a, position).get(option).getParent()).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /**
     * Sets the text of a page's free-text box; no looper time passes here.
     */
    private static void answer(ResponderEncuestaActivity a, int position, String text) {
        ((EditText) page(a, position).getView().findViewById(R.id.encuestas_pregunta_libre_input_respuesta)).setText(text);
    }

    /**
     * Drags the pager on by a whole page, as a finger swipes across the screen, and returns the page
     * it shows then.
     */
    private static Fragment swipe(ResponderEncuestaActivity a) {
        ViewPager pager = a.findViewById(R.id.pager);
        // Four drags of a quarter width each, to the left, add up to one page: a 1080-pixel pager
        // gets four steps of -270, with 16 ms between them.
        pager.beginFakeDrag();
        for (int i = 0; i < 4; i++) {
            pager.fakeDragBy(-pager.getWidth() / 4f);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
        // Ending the drag lets the pager settle on the page it was dragged to.
        pager.endFakeDrag();
        idle();
        return (Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
    }

    /**
     * Taps a view on the last page, whatever the page count, then lets 400 ms of looper time pass.
     */
    private static void clickOnFinalPage(ResponderEncuestaActivity a, int id) {
        ViewPager pager = a.findViewById(R.id.pager);
        page(a, pager.getAdapter().getCount() - 1).getView().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    private static List<TextView> openNavigation(ResponderEncuestaActivity a) {
        // The sheet is shown from the options menu and found by its tag "bottom"; its root view is
        // the list of rows, and each row is a TextView.
        shadowOf(a).clickMenuItem(R.id.encuestas_menu_responder_navegar);
        idle();
        RecyclerView list = (RecyclerView) a.getSupportFragmentManager().findFragmentByTag("bottom").getView();
        layout(list);
        List<TextView> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add((TextView) list.getChildAt(i));
        }
        return rows;
    }

    private EncuestasEndpoints.Survey survey(String title, String tipo) {
        // Surveys are looked up in the server state by the key "10001", the title and the type.
        return EncuestasEndpoints.surveys(server.state()).byTitle("10001", title, tipo);
    }

    /**
     * Texts of every TextView in the dialog window, in tree order; buttons are TextViews, so their
     * labels are included.
     */
    private static List<String> dialogTexts(Dialog dialog) {
        List<String> texts = new ArrayList<>();
        collect(dialog.getWindow().getDecorView(), texts);
        return texts;
    }

    /**
     * Depth-first, parent before children.
     */
    private static void collect(View v, List<String> texts) {
        if (v instanceof TextView) {
            texts.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), texts);
            }
        }
    }

    /**
     * Returns root, not the matching view, when any text below it equals text, and null otherwise;
     * callers only test for null.
     */
    private static View viewWithText(View root, String text) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts.contains(text) ? root : null;
    }
}
