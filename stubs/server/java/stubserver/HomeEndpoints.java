// Part of the stand-in for the university's server (stubs/), used by tests and for local runs.
package stubserver;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The home dashboard ({@code sigdroid/obtenerHomeExt}): one summary card per requested service,
 * its lines computed from what the other modules' endpoints hold for the user. A service whose
 * data the server doesn't hold gets no card.
 */
public final class HomeEndpoints implements EndpointGroup {

    public static final String HOME = "obtenerHomeExt";
    /** Lines per card. */
    public static final int MAX_ROWS = 3;

    /** The lines of one service's card for a user; null or empty = no card. */
    interface CardSource {
        List<String> rows(State state, User user);
    }

    /** Module key → where its card comes from. */
    private final Map<String, CardSource> sources = new LinkedHashMap<>();

    public HomeEndpoints() {
        sources.put("RSS", HomeEndpoints::rssRows);
        sources.put("PIZARRA", HomeEndpoints::pizarraRows);
    }

    @Override
    public void register(Routes routes, State state) {
        routes.add(Routes.SIGDROID, HOME, this::obtenerHomeExt);
    }

    /**
     * {@code serviciosHome} (comma-separated module keys) → {@code cards}: {@code idServicio},
     * {@code cardRows} (at most {@value #MAX_ROWS}) and {@code newElements}, for each key that is a
     * service of the active profile ({@code perfilActivo}, else of any profile of the user).
     */
    private Object obtenerHomeExt(Request req) {
        String requested = req.nonBlankParam("serviciosHome");
        if (requested == null) {
            return Answers.missingParam("serviciosHome");
        }
        Set<String> services = services(req.user(), req.param("perfilActivo"));
        List<Map<String, Object>> cards = new ArrayList<>();
        for (String key : requested.split(",")) {
            key = key.trim();
            CardSource source = sources.get(key);
            if (!services.contains(key) || source == null) {
                continue;
            }
            List<String> rows = source.rows(req.state(), req.user());
            if (rows == null || rows.isEmpty()) {
                continue;
            }
            Map<String, Object> card = new LinkedHashMap<>();
            card.put("idServicio", key);
            card.put("cardRows", rows.size() > MAX_ROWS ? rows.subList(0, MAX_ROWS) : rows);
            card.put("newElements", 0);
            cards.add(card);
        }
        Map<String, Object> answer = Answers.ok();
        answer.put("cards", cards);
        return answer;
    }

    /** The service keys of the given profile of the user, or of all its profiles when none is given. */
    private static Set<String> services(User user, String clavePerfil) {
        Set<String> keys = new LinkedHashSet<>();
        User.Perfil perfil = clavePerfil == null ? null : user.perfil(clavePerfil);
        if (perfil != null) {
            keys.addAll(perfil.serviceNames());
        } else {
            for (User.Perfil p : user.getPerfiles()) {
                keys.addAll(p.serviceNames());
            }
        }
        return keys;
    }

    /** News: the newest titles of the feed. */
    private static List<String> rssRows(State state, User user) {
        List<String> rows = new ArrayList<>();
        List<RssEndpoints.Item> items = RssEndpoints.store(state).items;
        synchronized (items) {
            for (RssEndpoints.Item item : items) {
                if (rows.size() == MAX_ROWS) {
                    break;
                }
                rows.add(item.title);
            }
        }
        return rows;
    }

    /** The boards of the message-board seed; the service adds none while running. */
    private static final class Boards {
        List<Board> pizarras = new ArrayList<>();
    }

    private static final class Board {
        int id;
        int idAgrupacion;
        String nombre;
    }

    /**
     * Message boards: each board of the user's groups with conversations the user has not read,
     * and how many; a line saying so when all are read. No card for a user in no group.
     */
    private static List<String> pizarraRows(State state, User user) {
        PizarraEndpoints.Store store = PizarraEndpoints.store(state);
        Boards boards;
        try {
            boards = state.readSeed(PizarraEndpoints.SEED, Boards.class);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        List<String> rows = new ArrayList<>();
        boolean member = false;
        for (Board board : boards.pizarras) {
            if (store.isMember(user.getUserId(), board.idAgrupacion)) {
                member = true;
                int unread = store.unread(user.getUserId(), board.id);
                if (unread > 0) {
                    rows.add(board.nombre + ": " + unread + (unread == 1 ? " conversación" : " conversaciones")
                            + " sin leer");
                }
            }
        }
        if (member && rows.isEmpty()) {
            rows.add("No hay conversaciones sin leer");
        }
        return rows;
    }
}
