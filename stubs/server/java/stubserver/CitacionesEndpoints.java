// Part of the stand-in for the university's server (stubs/), used by tests and for local runs.
package stubserver;

import com.google.gson.reflect.TypeToken;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The summons service (CITACIONES, {@code sigdroid}): the signed-in user's summons, from
 * {@code citaciones.json}.
 */
public final class CitacionesEndpoints implements EndpointGroup {

    public static final String RETRIEVE = "obtenerCitaciones";
    /** Seed file: userId → the user's summons. */
    public static final String SEED = "citaciones.json";
    /** Error code answered while the service is out of order. */
    public static final int ERROR_UNAVAILABLE = 503;
    /** Times in the seed are of the server's time zone (the app's default one). */
    public static final ZoneId SERVER_ZONE = ZoneId.of("Europe/Madrid");

    @Override
    public void register(Routes routes, State state) {
        routes.add(Routes.SIGDROID, RETRIEVE, this::retrieve);
    }

    /** The store of the given state, loaded from the seed on first use. */
    public static Store store(State state) {
        return state.store(Store.class, Store::new);
    }

    /**
     * {@code citaciones}: the user's summons by start time, each with {@code centro},
     * {@code plan}, {@code fechaInicio} and {@code fechaFin} (epoch ms, absent when unknown); the
     * out-of-order error while the service is out of order.
     */
    private Object retrieve(Request req) {
        Store store = store(req.state());
        String unavailable = store.unavailableMessage();
        if (unavailable != null) {
            return Answers.error(ERROR_UNAVAILABLE, unavailable);
        }
        List<Citacion> citaciones = store.recordsOf(req.user().getUserId());
        Collections.sort(citaciones, Comparator.comparing((Citacion c) -> c.inicio,
                Comparator.nullsLast(Comparator.<String>naturalOrder())));
        List<Map<String, Object>> list = new ArrayList<>();
        for (Citacion c : citaciones) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("centro", c.centro);
            m.put("plan", c.plan);
            m.put("fechaInicio", millis(c.inicio));
            m.put("fechaFin", millis(c.fin));
            list.add(m);
        }
        Map<String, Object> answer = Answers.ok();
        answer.put("citaciones", list);
        return answer;
    }

    private static Long millis(String time) {
        return time == null ? null : LocalDateTime.parse(time).atZone(SERVER_ZONE).toInstant().toEpochMilli();
    }

    /** The summons of every user, and whether the service is out of order (e.g. set by a test). */
    public static final class Store extends UserRecordsStore<Citacion> {
        private Store(State state) {
            super(state, SEED, new TypeToken<List<Citacion>>() {
            }.getType());
        }
    }

    /** One summons as seeded: times are {@code yyyy-MM-ddTHH:mm}; the end may be missing. */
    public static final class Citacion {
        public String centro;
        public String plan;
        public String inicio;
        public String fin;
    }
}
