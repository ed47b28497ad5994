// Part of the stand-in for the university's server (stubs/), used by tests and for local runs.
package stubserver;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The news feed ({@code sigdroid/obtenerRss}): pages of the university's feed, seeded from
 * {@code rss.json} and the same for every user.
 */
public final class RssEndpoints implements EndpointGroup {

    public static final String RSS = "obtenerRss";
    /** News per page. */
    public static final int PAGE_SIZE = 10;

    /** One feed entry, with the field names of the app's RssNew. */
    public static final class Item {
        public String title;
        public String link;
        public String description;
        public String category;
        public String pubDate;
        public String imageUrl;
    }

    /** The feed, newest first; tests may change it. */
    public static final class Store {
        public final List<Item> items = Collections.synchronizedList(new ArrayList<Item>());

        static Store load(State state) {
            try {
                Store store = new Store();
                store.items.addAll(state.readSeed("rss.json", Store.class).items);
                return store;
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }

    /** The feed store of a state. */
    public static Store store(State state) {
        return state.store(Store.class, Store::load);
    }

    @Override
    public void register(Routes routes, State state) {
        routes.add(Routes.SIGDROID, RSS, this::obtenerRss);
    }

    /**
     * {@code position} (offset, from 0) → {@code items}: up to {@value #PAGE_SIZE} entries from
     * there; an empty list past the end.
     */
    private Object obtenerRss(Request req) {
        String value = req.nonBlankParam("position");
        if (value == null) {
            return Answers.missingParam("position");
        }
        int position;
        try {
            position = Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            position = -1;
        }
        if (position < 0) {
            return Answers.error(Answers.ERROR_BAD_PARAMS, "Posición no válida: " + value);
        }
        List<Item> page;
        Store store = store(req.state());
        synchronized (store.items) {
            int from = Math.min(position, store.items.size());
            page = new ArrayList<>(store.items.subList(from, Math.min(from + PAGE_SIZE, store.items.size())));
        }
        Map<String, Object> answer = Answers.ok();
        answer.put("items", page);
        return answer;
    }
}
