package org.dratalia.mobile.pizarra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringEscapeUtils;
import org.dratalia.mobile.academicmobile.ShellTestBase;
import org.dratalia.mobile.academicmobile.firebase.FirebaseMessageService;
import org.dratalia.mobile.academicmobile.main.activities.MainActivity;
import org.dratalia.mobile.pizarra.conversacion.ConversacionDetalleFragment;
import org.dratalia.mobile.pizarra.conversaciones.ConversacionesFragment;
import org.dratalia.mobile.sigmacore.sql.UserHelper;
import org.dratalia.mobile.sigmacore.tools.PreferencesWrapper;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubserver.PizarraEndpoints;

/** The message boards, driven through their screens against the stand-in server. */
public class PizarraTest extends ShellTestBase {

    /**
     * Kept beside the activity so a test can pause, stop and restart it to send the app to the
     * background and back.
     */
    private ActivityController<MainActivity> main;
    private MainActivity activity;

    // ---- Jobs ----

    @Test
    public void groupsBoardsConversationsAndMessagesShowTheirBadgesAndSubtitles() throws Exception {
        open("mgarcia", "mgarcia123");
        // badge() gives null for a hidden counter, so "1" means the counter is shown and holds
        // one.
        assertEquals("1", badge(row("Grado en Ingeniería Informática - 3º")));
        assertEquals("Pizarras", subtitle());

        click(row("Grado en Ingeniería Informática - 3º"));
        // click() idles the looper only once, and the boards come after a request, so the test
        // waits for the row.
        until(() -> rowOrNull("Bases de datos") != null);
        assertEquals("Grado en Ingeniería Informática - 3º", subtitle());
        assertEquals("1", badge(row("Bases de datos")));
        // A board with nothing pending keeps its counter INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, row("Redes de computadores").findViewById(R.id.pendiente).getVisibility());

        click(row("Bases de datos"));
        until(() -> rowOrNull("El examen parcial será el 14 de marzo a las 9:00.") != null);
        assertEquals("Bases de datos", subtitle());
        View exam = row("El examen parcial será el 14 de marzo a las 9:00.");
        assertEquals(View.VISIBLE, exam.findViewById(R.id.pendiente).getVisibility());
        assertEquals("Antonio Pérez Gil (profesor)", text(exam, R.id.conversacion_remitente));
        assertEquals(View.INVISIBLE, row("¿Alguien tiene los apuntes del tema 2?").findViewById(R.id.pendiente).getVisibility());

        click(exam);
        until(() -> rowOrNull("Sí, hasta el tema 4 incluido.") != null);
        assertEquals("Antonio Pérez Gil", subtitle());
        assertTrue(rowOrNull("¿Entra el tema 4?") != null);
    }


    @Test
    public void startsAConversationInABoard() throws Exception {
        openBoard("mgarcia", "mgarcia123", "Redes de computadores", "Comparto el enunciado de la práctica 1.");
        tap(current().getView().findViewById(R.id.fab_new_conv));
        AlertDialog dialog = dialog("new_conv");
        ((RadioButton) dialog.findViewById(R.id.type_aviso)).setChecked(true);
        ((EditText) dialog.findViewById(R.id.new_conv_input_msg)).setText("¿Quién forma grupo para la práctica 2?");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        View row = row("¿Quién forma grupo para la práctica 2?");
        assertEquals("María García López", text(row, R.id.conversacion_remitente));
        // Board 12 already holds one conversation, so the new one is stored after it at index 1.
        PizarraEndpoints.Conversacion created = server(12).get(1);
        assertEquals("A", created.getTipoConversacion());
        // The sender's role is stored in lower case.
        assertEquals("a", created.getPrimerComentario().getRolRemitente());
    }

    @Test
    public void aTeacherStartsOneConversationInEachSelectedBoard() throws Exception {
        AlertDialog dialog = composeInTwoBoards();
        // Captured before sending, because the selection and its button are expected to go away
        // afterwards.
        View fab = current().getView().findViewById(R.id.fab_new_conv);
        assertEquals("La conversación se iniciará en 2 pizarras", ((TextView) dialog.findViewById(R.id.multipost_warn)).getText().toString());
        ((EditText) dialog.findViewById(R.id.new_conv_input_msg)).setText("Mañana no hay clase.");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        until(() -> "Conversación iniciada en 2 pizarras".equals(ShadowToast.getTextOfLatestToast()));
        // The button hiding shows that the selection of boards has ended.
        until(() -> fab.getVisibility() != View.VISIBLE);
        // 11 and 13 are the two boards selected in composeInTwoBoards.
        for (int board : new int[]{11, 13}) {
            List<PizarraEndpoints.Conversacion> list = server(board);
            // The new conversation is the last one stored in each board.
            PizarraEndpoints.Comentario first = list.get(list.size() - 1).getPrimerComentario();
            assertEquals("Mañana no hay clase.", StringEscapeUtils.unescapeJava(first.getTexto()));
            // The role sent is the active profile in lower case.
            assertEquals(new PreferencesWrapper(activity).getLastProfile().toLowerCase(), first.getRolRemitente());
        }
    }

    @Test
    public void repliesInAConversation() throws Exception {
        openExam();
        ((EditText) current().getView().findViewById(R.id.mensajes_input)).setText("Gracias, profesor.");
        current().getView().findViewById(R.id.mensajes_send).performClick();

        row("Gracias, profesor.");
        // Sending clears the input.
        assertEquals("", ((EditText) current().getView().findViewById(R.id.mensajes_input)).getText().toString());
    }

    @Test
    public void editsAnOwnMessage() throws Exception {
        openExam();
        // Item 0 of a message's context menu edits it and item 1 deletes it.
        contextMenu(row("¿Entra el tema 4?"), 0);
        AlertDialog dialog = dialog("dialog.edit");
        ((EditText) dialog.findViewById(R.id.edit_input)).setText("¿Entra también el tema 5?");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        View row = row("¿Entra también el tema 5?");
        assertTrue(text(row, R.id.row_comentario_edit_date).startsWith("editado "));
        assertEquals(View.VISIBLE, row.findViewById(R.id.row_comentario_edit_date).getVisibility());
    }

    @Test
    public void deletesAnOwnReply() throws Exception {
        openExam();
        contextMenu(row("¿Entra el tema 4?"), 1);
        dialog("dialog.delete").getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        until(() -> "Mensaje eliminado".equals(ShadowToast.getTextOfLatestToast()));
        until(() -> rowOrNull("¿Entra el tema 4?") == null);
        // Only the deleted reply goes; the earlier message stays.
        assertTrue(rowOrNull("Sí, hasta el tema 4 incluido.") != null);
    }

    @Test
    public void deletesAnOwnConversationWithoutOthersReplies() throws Exception {
        deleteOwnConversation();

        // After deleting, the screen returns to the board's conversation list.
        until(() -> current() instanceof ConversacionesFragment && list() != null);
        // The board is now empty, so the no-data banner is shown.
        until(() -> current().getView().findViewById(R.id.no_data_banner).getVisibility() == View.VISIBLE);
        assertTrue(server(12).isEmpty());
    }

    @Test
    public void marksConversationsReadAndUnread() throws Exception {
        openBoard("mgarcia", "mgarcia123", "Bases de datos", "El examen parcial será el 14 de marzo a las 9:00.");
        // A long press starts selecting conversations.
        row("¿Alguien tiene los apuntes del tema 2?").performLongClick();
        shadowOf(activity).clickMenuItem(R.id.select_all);
        shadowOf(activity).clickMenuItem(R.id.mark_read);
        // Marking is followed by a second fetch of the conversations, after which the exam no
        // longer shows as pending.
        until(() -> server.state().callCount(PizarraEndpoints.GET_CONVERSATIONS) == 2
                && row("El examen parcial será el 14 de marzo a las 9:00.").findViewById(R.id.pendiente).getVisibility() != View.VISIBLE);
        assertEquals(View.VISIBLE, current().getView().findViewById(R.id.fab_new_conv).getVisibility());
        // 10001 is mgarcia's user id; board 11 is Bases de datos.
        assertEquals(0, PizarraEndpoints.store(server.state()).unread("10001", 11));

        row("¿Alguien tiene los apuntes del tema 2?").performLongClick();
        shadowOf(activity).clickMenuItem(R.id.mark_unread);
        until(() -> row("¿Alguien tiene los apuntes del tema 2?").findViewById(R.id.pendiente).getVisibility() == View.VISIBLE);
        activity.onBackPressed();
        // Back on the boards, the counter of Bases de datos shows one pending again.
        until(() -> "1".equals(badge(row("Bases de datos"))));
    }



    @Test
    public void aPushNamesTheSenderAndTextAndOpensItsConversation() throws Exception {
        openBoard("mgarcia", "mgarcia123", "Bases de datos", "El examen parcial será el 14 de marzo a las 9:00.");
        // With the activity stopped, the push is expected to become a notification instead of
        // showing in place.
        main.pause().stop();
        push(101, "Las notas ya están publicadas.");

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(manager).getNotification(11);
        assertEquals("Antonio Pérez Gil: Las notas ya están publicadas.",
                String.valueOf(shown.extras.getCharSequence(Notification.EXTRA_TEXT)));

        // Reopens the app with the intent the notification would fire.
        main.restart().resume().newIntent(shadowOf(shown.contentIntent).getSavedIntent());
        until(() -> current() instanceof ConversacionDetalleFragment);
        row("Las notas ya están publicadas.");
        // Boards, conversations and the conversation are stacked over the groups, so three back
        // presses lead to the groups list.
        assertEquals(3, activity.getSupportFragmentManager().getBackStackEntryCount());
        activity.onBackPressed();
        row("El examen parcial será el 14 de marzo a las 9:00.");
        activity.onBackPressed();
        row("Bases de datos");
        activity.onBackPressed();
        row("Delegación de estudiantes");
    }

    @Test
    public void aPushForTheOpenConversationShowsThere() throws Exception {
        openExam();
        push(101, "Revisión el lunes.");

        row("Revisión el lunes.");
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // With the conversation on screen, the push shows in it and raises no notification.
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
    }

    // ---- Rules ----

    @Test
    public void aStudentCannotSelectBoards() throws Exception {
        open("mgarcia", "mgarcia123");
        click(row("Grado en Ingeniería Informática - 3º"));
        row("Bases de datos").performLongClick();
        // One idle step, so any effect of the long press can show.
        until(() -> true);
        // A student's long press must not start selecting boards.
        assertFalse(current().getView().findViewById(R.id.fab_new_conv).getVisibility() == View.VISIBLE);
        click(row("Bases de datos"));
        // A normal tap still opens the board.
        until(() -> current() instanceof ConversacionesFragment);
    }

    @Test
    public void aConversationWithOthersRepliesCannotBeDeleted() throws Exception {
        // The other user's reply exists before the conversation is loaded, so the app refuses
        // without asking the server.
        PizarraEndpoints.store(server.state()).addReply(103, server.state().userByUsuario("jfernandez"), "Gracias");
        openBoard("mgarcia", "mgarcia123", "Redes de computadores", "Comparto el enunciado de la práctica 1.");
        click(row("Comparto el enunciado de la práctica 1."));
        contextMenu(row("Comparto el enunciado de la práctica 1."), 1);

        until(() -> "No puedes eliminar una conversación con respuestas de otras personas".equals(ShadowToast.getTextOfLatestToast()));
        // No delete request reaches the server.
        assertEquals(0, server.state().callCount(PizarraEndpoints.DELETE_CONVERSATION));
    }

    @Test
    public void aConversationRepliedMeanwhileIsNotDeletedAndTheScreenIsFreed() throws Exception {
        openBoard("mgarcia", "mgarcia123", "Redes de computadores", "Comparto el enunciado de la práctica 1.");
        click(row("Comparto el enunciado de la práctica 1."));
        // The replies are loaded before the other reply is added, so the app lets the deletion go
        // ahead and the server refuses it.
        row("Corregido el enlace.");
        PizarraEndpoints.store(server.state()).addReply(103, server.state().userByUsuario("jfernandez"), "Gracias");
        contextMenu(row("Comparto el enunciado de la práctica 1."), 1);
        dialog("dialog.delete").getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        until(() -> "La conversación tiene respuestas de otras personas".equals(ShadowToast.getTextOfLatestToast()));
        // The blocking dialog must be removed even though the deletion failed.
        until(() -> activity.getSupportFragmentManager().findFragmentByTag("conv.detail.block_alert") == null);
        // The conversation is still stored on the server.
        assertEquals(1, server(12).size());
    }

    @Test
    public void aBlankEditIsRefused() throws Exception {
        openExam();
        contextMenu(row("¿Entra el tema 4?"), 0);
        AlertDialog dialog = dialog("dialog.edit");
        ((EditText) dialog.findViewById(R.id.edit_input)).setText("  ");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        until(() -> "El mensaje no puede estar vacío".equals(ShadowToast.getTextOfLatestToast()));
        // Nothing is sent to the server.
        assertEquals(0, server.state().callCount(PizarraEndpoints.EDIT_MESSAGE));
    }

    @Test
    public void aFailedLoadShowsTheServersMessageWithRetry() throws Exception {
        open("mgarcia", "mgarcia123");
        click(row("Grado en Ingeniería Informática - 3º"));
        row("Bases de datos");
        // Revoking the current token makes the next request fail with the server's session
        // message.
        server.state().revokeToken(org.dratalia.mobile.sigmacore.integration.ConnectionConfig.getInstance().getUserToken());
        ((android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener) current()).onRefresh();

        until(() -> hasText(activity.getWindow().getDecorView(), "Sesión caducada o no válida"));
        assertTrue(hasText(activity.getWindow().getDecorView(), "Reintentar"));
        // The failed reload keeps the rows already shown.
        assertTrue(rowOrNull("Bases de datos") != null);
    }

    // ---- Answers that come while the app is away ----

    @Test
    public void aConversationDeletedJustBeforeLeavingTheApp_isLeftOnReturn() throws Exception {
        deleteOwnConversation();
        // Runs one pending main-thread task only, so the screen is stopped before the answer is
        // handled.
        shadowOf(Looper.getMainLooper()).runOneTask();
        awayWhileAnswered(PizarraEndpoints.DELETE_CONVERSATION, 1);

        until(() -> current() instanceof ConversacionesFragment && list() != null);
        assertTrue(server(12).isEmpty());
    }

    @Test
    public void conversationsStartedJustBeforeLeavingTheApp_theBoardsReloadOnReturn() throws Exception {
        AlertDialog dialog = composeInTwoBoards();
        View fab = current().getView().findViewById(R.id.fab_new_conv);
        ((EditText) dialog.findViewById(R.id.new_conv_input_msg)).setText("Mañana no hay clase.");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).runOneTask();
        awayWhileAnswered(PizarraEndpoints.START_CONVERSATION, 1);

        // The screen is free again, the boards are asked for again and the selection is gone.
        until(() -> activity.getSupportFragmentManager().findFragmentByTag("block_alert") == null);
        until(() -> fab.getVisibility() != View.VISIBLE);
        // The first load and at least one more after coming back.
        assertTrue(server.state().callCount(PizarraEndpoints.GET_BLACKBOARDS) >= 2);
    }

    @Test
    public void aConversationStartedInABoardJustBeforeLeavingTheApp_freesTheBoardOnReturn() throws Exception {
        openBoard("mgarcia", "mgarcia123", "Redes de computadores", "Comparto el enunciado de la práctica 1.");
        tap(current().getView().findViewById(R.id.fab_new_conv));
        AlertDialog dialog = dialog("new_conv");
        ((EditText) dialog.findViewById(R.id.new_conv_input_msg)).setText("¿Quién forma grupo para la práctica 2?");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).runOneTask();
        awayWhileAnswered(PizarraEndpoints.START_CONVERSATION, 1);

        until(() -> activity.getSupportFragmentManager().findFragmentByTag("block_alert") == null);
        row("¿Quién forma grupo para la práctica 2?");
    }

    // ---- Helpers ----

    /**
     * The user leaves the app just after an action: the screen stops before the server's answer
     * comes, and is shown again once it has come.
     */
    private void awayWhileAnswered(String method, int calls) throws Exception {
        // Stopped before the answer arrives.
        main.pause().stop();
        until(() -> server.state().callCount(method) == calls);
        // Real time for the answer to arrive off the main thread; the looper is not run meanwhile.
        Thread.sleep(500);
        // Runs the main looper once while still stopped, so the answer is delivered to a stopped
        // screen.
        until(() -> true);
        main.restart().resume();
    }

    /** Signs in from the launcher and opens the module from the drawer. */
    private void open(String user, String password) throws Exception {
        main = login(user, password);
        activity = main.get();
        openFromDrawer(activity, 11);
        // Waits until the first list shows at least one row.
        until(() -> list() != null && list().getChildCount() > 0);
    }

    private void openBoard(String user, String password, String board, String firstRow) throws Exception {
        open(user, password);
        click(row("Grado en Ingeniería Informática - 3º"));
        click(row(board));
        row(firstRow);
    }

    /** mgarcia opens her conversation in Redes de computadores and confirms deleting it. */
    private void deleteOwnConversation() throws Exception {
        openBoard("mgarcia", "mgarcia123", "Redes de computadores", "Comparto el enunciado de la práctica 1.");
        click(row("Comparto el enunciado de la práctica 1."));
        contextMenu(row("Comparto el enunciado de la práctica 1."), 1);
        dialog("dialog.delete").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** aperez selects two boards of the degree's group and opens the compose dialog. */
    private AlertDialog composeInTwoBoards() throws Exception {
        open("aperez", "aperez123");
        click(row("Grado en Ingeniería Informática - 3º"));
        row("Bases de datos").performLongClick();
        click(row("Sistemas operativos"));
        View fab = current().getView().findViewById(R.id.fab_new_conv);
        assertEquals(View.VISIBLE, fab.getVisibility());
        tap(fab);
        return dialog("new_conv");
    }

    /** mgarcia's view of the exam conversation, where she has a reply of her own. */
    private void openExam() throws Exception {
        openBoard("mgarcia", "mgarcia123", "Bases de datos", "El examen parcial será el 14 de marzo a las 9:00.");
        click(row("El examen parcial será el 14 de marzo a las 9:00."));
        row("Sí, hasta el tema 4 incluido.");
    }

    private static List<PizarraEndpoints.Conversacion> server(int idPizarra) {
        return PizarraEndpoints.store(server.state()).conversaciones(idPizarra);
    }

    private AlertDialog dialog(String tag) throws Exception {
        // The fragment is added before its dialog exists and is shown, so both are waited for.
        until(() -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null);
        DialogFragment f = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        until(() -> f.getDialog() != null && f.getDialog().isShowing());
        return (AlertDialog) f.getDialog();
    }

    /** Long-presses a message and picks the item at this position of its context menu. */
    private void contextMenu(View row, int item) throws Exception {
        row.performLongClick();
        // The context menu is shown as an AlertDialog.
        until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        // Cleared so the next call does not pick this menu again.
        ShadowAlertDialog.reset();
        until(() -> true);
    }

    /** aperez replies in a conversation, and the server pushes it as the host delivers pushes. */
    private void push(int idConversacion, String text) {
        // The reply is stored first, so the app can load it when the push arrives.
        PizarraEndpoints.Comentario reply = PizarraEndpoints.store(server.state())
                .addReply(idConversacion, server.state().userByUsuario("aperez"), text);
        Map<String, String> message = new HashMap<>();
        message.put("modulo", "PIZARRA");
        message.put("perfil", "ALU");
        // The signed-in user's token.
        message.put("token", UserHelper.getUser(app).getToken());
        message.put("titulo", "Nuevo mensaje");
        message.put("idA", "1");
        message.put("idP", "11");
        message.put("idC", String.valueOf(idConversacion));
        message.put("idCom", String.valueOf(reply.getIdComentario()));
        // The data map travels as JSON under the single key "message".
        Robolectric.setupService(FirebaseMessageService.class).onMessageReceived(
                new RemoteMessage(Collections.singletonMap("message", new Gson().toJson(message))));
    }

    private void until(Callable<Boolean> condition) throws Exception {
        waitFor(() -> {
            // Each poll runs the main looper for 50 ms first, so posted callbacks run between
            // checks; until(() -> true) is one such step.
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            return condition.call();
        });
    }

    private Fragment current() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.sigma_core_module_container);
    }

    private RecyclerView list() {
        Fragment f = current();
        if (f == null || f.getView() == null) {
            return null;
        }
        View v = f.getView().findViewById(R.id.pizarra_listview);
        // The board and conversation lists use pizarra_listview; a conversation's messages use
        // mensajes_list.
        return (RecyclerView) (v != null ? v : f.getView().findViewById(R.id.mensajes_list));
    }

    /** The shown row holding a text view with exactly this text, or null. */
    private View rowOrNull(String text) {
        RecyclerView list = list();
        // The RecyclerView holds views only for laid-out rows, so a row scrolled out of view gives
        // null.
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (hasText(row, text)) {
                return row;
            }
        }
        return null;
    }

    private View row(String text) throws Exception {
        until(() -> rowOrNull(text) != null);
        return rowOrNull(text);
    }

    /**
     * Exact match on any TextView anywhere under v, searched depth first.
     */
    private static boolean hasText(View v, String text) {
        if (v instanceof TextView) {
            return text.equals(((TextView) v).getText().toString());
        }
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                if (hasText(g.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static String badge(View row) {
        TextView badge = row.findViewById(R.id.pendiente);
        return badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : null;
    }

    private String subtitle() {
        CharSequence s = activity.getSupportActionBar().getSubtitle();
        return s == null ? null : s.toString();
    }

    private void click(View row) throws Exception {
        row.performClick();
        until(() -> true);
    }
}
