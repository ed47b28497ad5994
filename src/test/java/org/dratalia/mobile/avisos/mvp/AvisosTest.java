/*
 * Exercises the notices module end to end against the test server held by the base class: opening
 * from the drawer, paging, marking read, swiping to delete, push delivery and error display.
 * openNotices sets the shared controller field main and waits for the first page of ten; ids reads
 * notice ids from the adapter, onServer reads the server's record of a notice, and settle and
 * shows let assertions run on the laid-out screen. Server state is changed between steps (added
 * notices, a replaced token, revoked tokens) to drive the refresh, retry and error paths.
 */
package org.dratalia.mobile.avisos.mvp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;

import org.dratalia.mobile.academicmobile.ShellTestBase;
import org.dratalia.mobile.academicmobile.firebase.FirebaseMessageService;
import org.dratalia.mobile.academicmobile.main.activities.MainActivity;
import org.dratalia.mobile.avisos.R;
import org.dratalia.mobile.avisos.sql.AvisosDataHelper;
import org.dratalia.mobile.sigmacore.integration.ConnectionConfig;
import org.dratalia.mobile.sigmacore.sql.UserHelper;

import stubserver.Answers;
import stubserver.AvisosEndpoints;

/**
 * Notices (AVISOS) from the launcher: mgarcia has 14 visible notices (ids 15 to 1, 9 deleted;
 * 3 and 5 read), served in pages of 10.
 */
public class AvisosTest extends ShellTestBase {
    /**
     * Drawer position of the notices module, and also the id the push test reads the posted
     * notification back by.
     */
    private static final int AVISOS = 3;
    /**
     * Set by openNotices or by a test itself; shows and the push test read it, so it must be set
     * before they are called.
     */
    private ActivityController<MainActivity> main;

    /** Signs in as mgarcia and opens Notices from the drawer; waits for the first page. */
    private RecyclerView openNotices() throws Exception {
        main = login("mgarcia", "mgarcia123");
        openFromDrawer(main.get(), AVISOS);
        RecyclerView list = main.get().findViewById(R.id.avisos_list);
        // The first page holds ten notices, so ten or more ids means it arrived; settle then lets
        // the rows bind.
        waitFor(() -> ids(list).size() >= 10);
        settle();
        return list;
    }

    private static List<Integer> ids(RecyclerView list) {
        List<Integer> ids = new ArrayList<>();
        AvisosAdapter adapter = (AvisosAdapter) list.getAdapter();
        // While more pages may follow, the adapter ends with a loader row that holds no notice, so
        // it is left out. E.g. ten notices plus the loader give a count of 11 and a size of 10.
        int size = adapter.getItemCount() - (adapter.isLoaderEnabled() ? 1 : 0);
        for (int i = 0; i < size; i++) {
            ids.add(adapter.getItemAtPosition(i).getIdNotificacion());
        }
        return ids;
    }

    private static AvisosEndpoints.Notice onServer(int id) {
        // Finds the notice with this id among user 10001's notices in the server state, so tests
        // can check what the app reported.
        return AvisosEndpoints.notices(server.state()).find("10001", id);
    }

    /** Lets the main looper's clock run, so animations and delayed posts finish. */
    private static void settle() {
        // idleFor moves the shadow clock on two seconds and runs everything posted up to then,
        // including delayed posts that a plain idle would leave waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    private static boolean shows(View view, String text) {
        // A text view with the text that is not shown gives false, so the search goes on through
        // its siblings.
        if (view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText()).trim())) {
            return view.isShown();
        }
        // Depth-first over the children; the first shown match ends the search.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean shows(String text) {
        return shows(main.get().getWindow().getDecorView(), text);
    }

    @Test
    public void openNotices_newestFirstUnreadMarked_refreshAddsNewer_scrollLoadsOlderToTheEnd() throws Exception {
        RecyclerView list = openNotices();
        // Newest first, with deleted 9 skipped: 15 down to 5 is the ten ids of the first page.
        assertEquals(Arrays.asList(15, 14, 13, 12, 11, 10, 8, 7, 6, 5), ids(list).subList(0, 10));
        RecyclerView.ViewHolder unread = list.findViewHolderForAdapterPosition(0);
        assertEquals(View.VISIBLE, unread.itemView.findViewById(R.id.aviso_row_nuevo).getVisibility());
        assertEquals(Typeface.BOLD, ((TextView) unread.itemView.findViewById(R.id.aviso_row_titulo)).getTypeface().getStyle());
        // Row 9 (notice 5, already read) has no holder until it is scrolled to and the looper has
        // run.
        list.scrollToPosition(9);
        settle();
        RecyclerView.ViewHolder read = list.findViewHolderForAdapterPosition(9);
        assertEquals(View.VISIBLE, read.itemView.findViewById(R.id.aviso_row_leido).getVisibility());
        assertEquals(View.INVISIBLE, read.itemView.findViewById(R.id.aviso_row_nuevo).getVisibility());
        // The notices it had not received yet are reported as received.
        waitFor(() -> onServer(15).getEstado() == AvisosEndpoints.STATE_RECEIVED);

        // A newer notice added on the server must come to the top after refresh.
        AvisosEndpoints.Notice added = AvisosEndpoints.notices(server.state()).add("10001", "Aula cerrada", "<p>Hoy</p>");
        ((AvisosMainFragment) container(main.get())).onRefresh();
        waitFor(() -> ids(list).get(0) == added.getIdNotificacion());

        // Scrolling to the last item, the loader row, asks for the older page. After refresh the
        // list holds 11 notices; with four older ones the total is 15, so positions 11 to 14 are
        // 4, 3, 2 and 1.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        waitFor(() -> ids(list).size() == 15);
        assertEquals(Arrays.asList(4, 3, 2, 1), ids(list).subList(11, 15));
        // Scrolling to the end once more finds nothing older and drops the loader row; the last
        // notices request must have carried idNotificacion 1, the oldest id held.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        waitFor(() -> !((AvisosAdapter) list.getAdapter()).isLoaderEnabled());
        assertEquals("1", server.state().lastParams(AvisosEndpoints.GET_NOTICES).get("idNotificacion"));
    }

    @Test
    public void olderPageFails_theNextScrollToTheEndAsksAgain() throws Exception {
        RecyclerView list = openNotices();
        // Request count before the failing request, so the wait below can tell that a new one was
        // sent.
        int asked = server.state().callCount(AvisosEndpoints.GET_NOTICES);
        String token = ConnectionConfig.getInstance().getUserToken();
        // An unknown token makes the next older-page request fail; the real token is put back once
        // that request has been seen.
        ConnectionConfig.getInstance().updateToken("caducado");
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        waitFor(() -> server.state().callCount(AvisosEndpoints.GET_NOTICES) > asked);
        ConnectionConfig.getInstance().updateToken(token);
        // The user scrolls up and down to the end again until the older notices come.
        waitFor(() -> {
            list.scrollToPosition(0);
            settle();
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            return ids(list).size() == 14;
        });
        assertEquals(Arrays.asList(4, 3, 2, 1), ids(list).subList(10, 14));
    }

    @Test
    public void tapNotice_showsItsDetail_andMarksItReadOnScreenAndOnServer() throws Exception {
        RecyclerView list = openNotices();
        // Tapping the newest notice, 15, opens its detail in the container.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        settle();
        assertTrue(container(main.get()) instanceof DetailFragment);
        assertTrue(shows("Inicio del segundo cuatrimestre"));
        assertTrue(shows("El segundo cuatrimestre empieza el 10 de febrero. Consulta tus horarios en horarios."));
        assertTrue(shows("03/02/2025 11:00"));
        // Opening the detail must also mark notice 15 as read on the server.
        waitFor(() -> onServer(15).getEstado() == AvisosEndpoints.STATE_READ);

        tap(main.get().findViewById(R.id.avisos_detail_close));
        settle();
        // The list is looked up again after closing the detail instead of reusing the earlier
        // view.
        RecyclerView back = main.get().findViewById(R.id.avisos_list);
        View row = back.findViewHolderForAdapterPosition(0).itemView;
        assertEquals(View.VISIBLE, row.findViewById(R.id.aviso_row_leido).getVisibility());
        assertEquals(View.INVISIBLE, row.findViewById(R.id.aviso_row_nuevo).getVisibility());
    }

    @Test
    public void swipeNotice_removesItHereAndOnServer_withDeletedMessage() throws Exception {
        RecyclerView list = openNotices();
        // ItemTouchHelper keeps its callback in a private field, read by reflection so a swipe can
        // be invoked directly; the helper is taken to be the list's first item decoration.
        Field callback = ItemTouchHelper.class.getDeclaredField("mCallback");
        callback.setAccessible(true);
        ItemTouchHelper.Callback swipe = (ItemTouchHelper.Callback) callback.get(list.getItemDecorationAt(0));
        // A left swipe on position 1, notice 14, deletes it.
        swipe.onSwiped(list.findViewHolderForAdapterPosition(1), ItemTouchHelper.LEFT);
        waitFor(() -> shows(main.get().getString(R.string.aviso_deleted)));
        // Notice 14 must be gone from the list, from the local database and from the server's
        // visible notices.
        assertEquals(Arrays.asList(15, 13, 12), ids(list).subList(0, 3));
        assertNull(new AvisosDataHelper(app).buscarPorId(14));
        waitFor(() -> onServer(14).getEstado() == AvisosEndpoints.STATE_DELETED);
        assertFalse(AvisosEndpoints.notices(server.state()).visible("10001").contains(onServer(14)));
    }

    /** Delivers a push for AVISOS as the host does, naming the notice. */
    private void push(int idNotificacion) {
        // Fields of the push payload; the whole map is sent as one JSON string under the key
        // message.
        Map<String, String> message = new HashMap<>();
        message.put("modulo", "AVISOS");
        message.put("perfil", "ALU");
        // The stored user's token goes with the push.
        message.put("token", UserHelper.getUser(app).getToken());
        message.put("idNotificacion", String.valueOf(idNotificacion));
        // The service is created by Robolectric and called directly, as on a delivered message.
        Robolectric.setupService(FirebaseMessageService.class)
                .onMessageReceived(new RemoteMessage(Collections.singletonMap("message", new Gson().toJson(message))));
    }

    @Test
    public void push_fetchesAndStoresTheNotice_notificationOpensItsDetail_inFrontTheListRefreshes() throws Exception {
        openNotices();
        // With the activity sent to the background, the push must store the notice and post a
        // notification.
        main.pause().stop();
        AvisosEndpoints.Notice added = AvisosEndpoints.notices(server.state())
                .add("10001", "<b>Tutoría</b> aplazada", "<p>La tutoría pasa al <i>jueves</i>.</p>");
        push(added.getIdNotificacion());
        assertEquals("<b>Tutoría</b> aplazada", new AvisosDataHelper(app).buscarPorId(added.getIdNotificacion()).getTitulo());
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(notifications).getNotification(AVISOS);
        // The notification shows the fetched notice's title and text.
        assertEquals("Tutoría aplazada", shadowOf(shown).getContentTitle().toString());
        assertEquals("La tutoría pasa al jueves.", shadowOf(shown).getContentText().toString().trim());

        // Bringing the activity back and delivering the notification's saved intent must open that
        // notice's detail.
        main.restart().resume().newIntent(shadowOf(shown.contentIntent).getSavedIntent());
        waitFor(() -> container(main.get()) instanceof DetailFragment);
        settle();
        assertTrue(shows("Tutoría aplazada"));
        assertTrue(shows("La tutoría pasa al jueves."));

        main.get().onBackPressed();
        settle();
        assertTrue(container(main.get()) instanceof AvisosMainFragment);
        RecyclerView list = main.get().findViewById(R.id.avisos_list);
        // With the list in front, a second push must refresh the list, and afterwards no
        // notification remains posted.
        AvisosEndpoints.Notice second = AvisosEndpoints.notices(server.state()).add("10001", "Segundo aviso", "<p>Otro</p>");
        push(second.getIdNotificacion());
        waitFor(() -> ids(list).get(0) == second.getIdNotificacion());
        waitFor(() -> shows("Segundo aviso"));
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
    }

    @Test
    public void serverErrorOnLoading_showsItsMessage() throws Exception {
        main = login("mgarcia", "mgarcia123");
        // Revoking every token of user 10001 makes the first notices request fail, and the
        // server's invalid-token message must appear on screen.
        for (String token : server.state().tokensOf("10001")) {
            server.state().revokeToken(token);
        }
        openFromDrawer(main.get(), AVISOS);
        waitFor(() -> shows(Answers.MSG_INVALID_TOKEN));
    }
}
