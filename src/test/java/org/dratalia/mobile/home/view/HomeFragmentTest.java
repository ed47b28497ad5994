package org.dratalia.mobile.home.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.dratalia.mobile.academicmobile.ShellTestBase;
import org.dratalia.mobile.academicmobile.firebase.FirebaseMessageService;
import org.dratalia.mobile.academicmobile.login.activities.LoginActivity;
import org.dratalia.mobile.academicmobile.main.activities.MainActivity;
import org.dratalia.mobile.home.R;
import org.dratalia.mobile.rss.RssMainFragment;
import org.dratalia.mobile.sigmacore.sql.UserHelper;
import org.dratalia.mobile.sigmacore.viewcontroller.ControllerManager;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import stubserver.HomeEndpoints;
import stubserver.RssEndpoints;
import stubserver.User;

public class HomeFragmentTest extends ShellTestBase {
    /**
     * Module ids as used for adapter item ids and drawer items.
     */
    private static final long RSS = 1, MOODLEURL = 12, PIZARRA = 11, SAMOV = 0, TITULOS = 9, ENCUESTAS = 2, AVISOS = 3;

    /** The modules of the profile's services but HOME: what its dashboard shows. */
    private List<Long> expectedCards() {
        return expectedCards("ALU");
    }

    private List<Long> expectedCards(String perfil) {
        List<Long> ids = new ArrayList<>();
        for (User.Servicio s : server.state().userByUsuario("mgarcia").perfil(perfil).getServicios()) {
            // HOME is the dashboard itself and has no card.
            if (!s.getServiceName().equals("HOME")) {
                ids.add((long) s.getInternalServiceId());
            }
        }
        return ids;
    }

    /** Waits for Home's cards and the server's lines to be shown. */
    private RecyclerView dashboard(MainActivity main, int cards) throws Exception {
        // Waiting for the newest feed title on the first line as well as the count, since the
        // count can be right before the lines arrive.
        String newest = RssEndpoints.store(server.state()).items.get(0).title;
        waitFor(() -> {
            RecyclerView list = main.findViewById(R.id.home_list);
            return container(main) instanceof HomeFragment && list.getAdapter().getItemCount() == cards
                    && newest.equals(line(card(list, RSS), R.id.home_line_1));
        });
        return main.findViewById(R.id.home_list);
    }

    private static List<Long> order(RecyclerView list) {
        List<Long> ids = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            ids.add(list.getAdapter().getItemId(i));
        }
        return ids;
    }

    private static View card(RecyclerView list, long id) {
        int position = order(list).indexOf(id);
        // A view holder exists only for a laid-out position, so the card is scrolled to and the
        // loop run first.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static int span(RecyclerView list, long id) {
        // 1 for a normal card, 2 for a big one.
        return ((HomeAdapter) list.getAdapter()).getSpanLookup().getSpanSize(order(list).indexOf(id));
    }

    private static String line(View card, int id) {
        return ((TextView) card.findViewById(id)).getText().toString();
    }

    /** The lines a card shows. */
    private static List<String> lines(View card) {
        List<String> lines = new ArrayList<>();
        for (int id : new int[]{R.id.home_line_1, R.id.home_line_2, R.id.home_line_3}) {
            // Hidden lines are left out, so the list holds only what the card shows.
            if (card.findViewById(id).getVisibility() == View.VISIBLE) {
                lines.add(line(card, id));
            }
        }
        return lines;
    }

    private static void click(View card, int id) {
        card.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void menuAction(Menu menu, int id) {
        menu.performIdentifierAction(id, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void touch(RecyclerView list, long down, int action, float x, float y, long wait) {
        // Every event carries the same down time so they form one gesture.
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(wait));
    }

    /** Long-presses a card and drags it over another, as a finger does. */
    private static void drag(RecyclerView list, int from, int to) {
        View a = list.findViewHolderForAdapterPosition(from).itemView;
        View b = list.findViewHolderForAdapterPosition(to).itemView;
        float x = a.getLeft() + a.getWidth() / 2f, y = a.getTop() + a.getHeight() / 2f;
        float dx = b.getLeft() - a.getLeft() + 10, dy = b.getTop() - a.getTop() + 10;
        long down = SystemClock.uptimeMillis();
        // Held for a second so the press counts as long and starts the drag; 10 extra pixels carry
        // it past the target's edge.
        touch(list, down, MotionEvent.ACTION_DOWN, x, y, 1000);
        for (int i = 1; i <= 5; i++) {
            touch(list, down, MotionEvent.ACTION_MOVE, x + dx * i / 5, y + dy * i / 5, 50);
        }
        touch(list, down, MotionEvent.ACTION_UP, x + dx, y + dy, 1000);
    }

    private void push(String modulo, String text) {
        Map<String, String> message = new HashMap<>();
        message.put("texto", text);
        message.put("modulo", modulo);
        message.put("perfil", "ALU");
        // Pushes carry the signed-in user's token; the whole message travels as JSON under the key
        // "message".
        message.put("token", UserHelper.getUser(app).getToken());
        Robolectric.setupService(FirebaseMessageService.class)
                .onMessageReceived(new RemoteMessage(Collections.singletonMap("message", new Gson().toJson(message))));
    }

    @Test
    public void dashboardShowsServerLinesAndPendingBadges() throws Exception {
        MainActivity main = login("mgarcia", "mgarcia123").get();
        RecyclerView list = dashboard(main, expectedCards().size());

        assertEquals(new HashSet<>(expectedCards()), new HashSet<>(order(list)));
        List<RssEndpoints.Item> feed = RssEndpoints.store(server.state()).items;
        assertEquals(Arrays.asList(feed.get(0).title, feed.get(1).title, feed.get(2).title), lines(card(list, RSS)));
        // Computed from the seeds of the other modules' services.
        assertEquals(Arrays.asList("Inicio del segundo cuatrimestre", "Notas provisionales publicadas",
                "Revisión de exámenes"), lines(card(list, AVISOS)));
        assertEquals(Arrays.asList("Bases de datos: 1 conversación sin leer",
                "Avisos de delegación: 1 conversación sin leer"), lines(card(list, PIZARRA)));
        assertEquals(Arrays.asList("Sistemas Operativos: No presentado", "Redes de Computadores: 4,1 Suspenso",
                "Bases de Datos: 9,6 Sobresaliente"), lines(card(list, SAMOV)));
        assertEquals(Arrays.asList("Graduada en Ingeniería Informática: Disponible para recoger",
                "Certificado de nivel de inglés B1: Recogido",
                "Curso de Especialización en Ciberseguridad: En tramitación"), lines(card(list, TITULOS)));
        assertEquals(Arrays.asList("5 encuestas pendientes", "Cálculo I · Grupo 1 - Mañana",
                "Programación I · Grupo 2 - Tarde"), lines(card(list, ENCUESTAS)));
        // No server data for the Moodle page: its card shows the module's icon instead of lines.
        View moodle = card(list, MOODLEURL);
        assertEquals(Collections.emptyList(), lines(moodle));
        assertEquals(View.VISIBLE, moodle.findViewById(R.id.home_module_icon).getVisibility());
        assertEquals(View.GONE, card(list, RSS).findViewById(R.id.pendiente).getVisibility());

        push("RSS", "uno");
        push("RSS", "dos");

        // Two pushes for RSS give a badge of "2".
        waitFor(() -> "2".equals(line(card(list, RSS), R.id.pendiente)));
        assertEquals(View.VISIBLE, card(list, RSS).findViewById(R.id.pendiente).getVisibility());
        assertEquals(View.GONE, card(list, MOODLEURL).findViewById(R.id.pendiente).getVisibility());
    }

    @Test
    public void switchingProfileShowsThatProfilesCards() throws Exception {
        MainActivity main = login("mgarcia", "mgarcia123").get();
        dashboard(main, expectedCards().size());

        ((Spinner) main.findViewById(org.dratalia.mobile.academicmobile.R.id.main_profiles)).setSelection(1);

        RecyclerView list = dashboard(main, expectedCards("PDI").size());
        assertEquals(new HashSet<>(expectedCards("PDI")), new HashSet<>(order(list)));
        // The dashboard is asked for again with the new active profile.
        assertEquals("PDI", server.state().lastParams(HomeEndpoints.HOME).get("perfilActivo"));
    }

    @Test
    public void tappingACardOpensItsModule() throws Exception {
        MainActivity main = login("mgarcia", "mgarcia123").get();
        RecyclerView list = dashboard(main, expectedCards().size());

        card(list, RSS).findViewById(R.id.content_layout).performClick();
        // Gives the tap and the module switch time to finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        waitFor(() -> container(main) instanceof RssMainFragment);
        assertTrue(drawer(main).findItem((int) RSS).isChecked());
        assertEquals(main.getString(R.string.rss_module_name), title(main));
    }

    @Test
    public void editModeResizesHidesReaddsAndResets() throws Exception {
        MainActivity main = login("mgarcia", "mgarcia123").get();
        RecyclerView list = dashboard(main, expectedCards().size());
        Menu menu = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu();
        long first = order(list).get(0), second = order(list).get(1);
        // Outside edit mode the edit controls do nothing.
        click(card(list, first), R.id.home_resize);
        assertEquals(1, span(list, first));

        menuAction(menu, R.id.toggle_edit);
        assertEquals(View.VISIBLE, card(list, first).findViewById(R.id.edit_layout).getVisibility());
        click(card(list, first), R.id.home_resize);
        assertEquals(2, span(list, first));
        // In portrait a big card goes back to normal.
        click(card(list, first), R.id.home_resize);
        assertEquals(1, span(list, first));
        // A third click leaves it big, so the reset below has to shrink it.
        click(card(list, first), R.id.home_resize);
        click(card(list, second), R.id.home_hide);
        assertFalse(order(list).contains(second));

        MenuItem add = menu.findItem(R.id.home_add_submenu);
        assertTrue(add.isVisible());
        // One hidden card gives one entry, whose item id is the module id.
        assertEquals(1, add.getSubMenu().size());
        assertEquals(second, add.getSubMenu().getItem(0).getItemId());
        menuAction(add.getSubMenu(), (int) second);
        assertTrue(order(list).contains(second));
        // With nothing hidden the add menu is hidden.
        assertFalse(add.isVisible());

        // Hidden again so the reset has to bring it back.
        click(card(list, second), R.id.home_hide);
        menuAction(menu, R.id.reset);
        assertEquals(new HashSet<>(expectedCards()), new HashSet<>(order(list)));
        assertEquals(1, span(list, first));
    }

    @Test
    public void editedLayoutSurvivesLeavingHomeAndRestart() throws Exception {
        ActivityController<MainActivity> controller = login("mgarcia", "mgarcia123");
        MainActivity main = controller.get();
        RecyclerView list = dashboard(main, expectedCards().size());
        Menu menu = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu();
        menuAction(menu, R.id.toggle_edit);
        long first = order(list).get(0), second = order(list).get(1);
        click(card(list, first), R.id.home_resize);
        click(card(list, second), R.id.home_hide);
        // The big first card fills a row: the next two share the one below.
        list.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        List<Long> expected = order(list);
        // With the second card hidden, the cards at 1 and 2 are expected to trade places.
        Collections.swap(expected, 1, 2);
        drag(list, 1, 2);
        assertEquals(expected, order(list));
        menuAction(menu, R.id.toggle_edit);

        openFromDrawer(main, (int) RSS);
        controller.pause().stop().destroy();
        // As after a restart of the app: no controller left, the layout only in home.db.
        ControllerManager.getInstance(app).clearAllControllers();
        main = toMain(Robolectric.buildActivity(LoginActivity.class).setup()).get();
        list = dashboard(main, expected.size());

        assertEquals(expected, order(list));
        // The first card keeps the big size set before.
        assertEquals(2, span(list, first));
    }
}
