// Part of the stand-in for the university's server (stubs/), used by tests and for local runs.
package stubserver;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The degree requests service (TITULOS, {@code sigdroid}): the signed-in user's requests for a
 * degree certificate and their status, from {@code titulos.json}.
 */
public final class TitulosEndpoints implements EndpointGroup {

    public static final String RETRIEVE = "obtenerListaTitulos";
    /** Seed file: userId → the user's requests. */
    public static final String SEED = "titulos.json";
    /** Error code answered while the service is out of order. */
    public static final int ERROR_UNAVAILABLE = 503;

    /** Status code → the text shown for it. */
    private static final Map<String, String> STATUS = new LinkedHashMap<>();

    static {
        STATUS.put("SO", "Solicitado");
        STATUS.put("PP", "Pendiente de pago");
        STATUS.put("TR", "En tramitación");
        STATUS.put("D", "Disponible para recoger");
        STATUS.put("RE", "Recogido");
    }

    @Override
    public void register(Routes routes, State state) {
        routes.add(Routes.SIGDROID, RETRIEVE, this::retrieve);
    }

    /** The store of the given state, loaded from the seed on first use. */
    public static Store store(State state) {
        return state.store(Store.class, Store::new);
    }

    /**
     * {@code titulos}: the user's requests with their fields as strings and
     * {@code descSituacionSolicitud} named from the status code; the out-of-order error while the
     * service is out of order.
     */
    private Object retrieve(Request req) {
        Store store = store(req.state());
        String unavailable = store.unavailableMessage();
        if (unavailable != null) {
            return Answers.error(ERROR_UNAVAILABLE, unavailable);
        }
        List<Map<String, Object>> list = new ArrayList<>();
        for (Titulo t : store.recordsOf(req.user().getUserId())) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("codTitulo", t.codTitulo);
            m.put("desTitulo", t.desTitulo);
            m.put("tipoTitulo", t.tipoTitulo);
            m.put("especialidad", t.especialidad);
            m.put("codEstudio", t.codEstudio);
            m.put("codEstudioMEC", t.codEstudioMEC);
            m.put("idExpediente", t.idExpediente);
            m.put("codSituacionSolicitud", t.codSituacionSolicitud);
            m.put("descSituacionSolicitud", STATUS.get(t.codSituacionSolicitud));
            list.add(m);
        }
        Map<String, Object> answer = Answers.ok();
        answer.put("titulos", list);
        return answer;
    }

    /** The requests of every user, and whether the service is out of order (e.g. set by a test). */
    public static final class Store extends UserRecordsStore<Titulo> {
        private Store(State state) {
            super(state, SEED, new TypeToken<List<Titulo>>() {
            }.getType());
        }
    }

    /**
     * One request as seeded: the degree's code, name and type, the optional specialty, study
     * codes and record id, and the status code (SO, PP, TR, D, RE).
     */
    public static final class Titulo {
        public String codTitulo;
        public String desTitulo;
        public String tipoTitulo;
        public String especialidad;
        public String codEstudio;
        public String codEstudioMEC;
        public String idExpediente;
        public String codSituacionSolicitud;
    }
}
