// Part of the stand-in for the university's server (stubs/), used by tests and for local runs.
package stubserver;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The notices service (module AVISOS): pages of a user's notices and the state the app reports
 * for them (received, read, deleted). Seeds: {@code avisos.json}, notices per userId.
 */
public final class AvisosEndpoints implements EndpointGroup {

    public static final String GET_NOTICES = "obtenerAvisos";
    public static final String UPDATE = "actualizarEstadoAviso";

    /** {@code busqueda}: the newest page. */
    public static final int SEARCH_NEWEST = 1;
    /** {@code busqueda}: every notice newer than {@code idNotificacion}. */
    public static final int SEARCH_NEWER = 3;
    /** {@code busqueda}: the page of notices older than {@code idNotificacion}. */
    public static final int SEARCH_OLDER = 4;
    /** Notices per page for the newest and older searches. */
    public static final int PAGE_SIZE = 10;

    /** Never sent to the app: it has not received the notice yet. */
    public static final int STATE_NEW = -1;
    public static final int STATE_RECEIVED = 0;
    public static final int STATE_READ = 1;
    /** Left out of every later answer. */
    public static final int STATE_DELETED = 2;

    @Override
    public void register(Routes routes, State state) {
        routes.add(Routes.SIGDROID, GET_NOTICES, this::obtenerAvisos)
                .add(Routes.SIGDROID, UPDATE, this::actualizarEstado);
    }

    /** The notices store of the state, loaded from the seeds on first use. */
    public static Notices notices(State state) {
        return state.store(Notices.class, Notices::load);
    }

    /**
     * {@code busqueda} + {@code idNotificacion} → {@code avisos}: the token owner's notices that
     * are not deleted, newest first.
     */
    private Object obtenerAvisos(Request req) {
        Integer busqueda = intParam(req, "busqueda");
        Integer id = intParam(req, "idNotificacion");
        if (busqueda == null) {
            return Answers.missingParam("busqueda");
        }
        if (busqueda != SEARCH_NEWEST && busqueda != SEARCH_NEWER && busqueda != SEARCH_OLDER) {
            return Answers.error(Answers.ERROR_BAD_PARAMS, "Tipo de búsqueda no válido: " + busqueda);
        }
        if (busqueda != SEARCH_NEWEST && id == null) {
            return Answers.missingParam("idNotificacion");
        }
        List<Map<String, Object>> page = new ArrayList<>();
        for (Notice notice : notices(req.state()).visible(req.user().getUserId())) {
            boolean wanted = busqueda == SEARCH_NEWEST
                    || (busqueda == SEARCH_NEWER && notice.idNotificacion > id)
                    || (busqueda == SEARCH_OLDER && notice.idNotificacion < id);
            if (wanted) {
                page.add(notice.toJson());
            }
            if (busqueda != SEARCH_NEWER && page.size() == PAGE_SIZE) {
                break;
            }
        }
        Map<String, Object> answer = Answers.ok();
        answer.put("avisos", page);
        return answer;
    }

    /**
     * {@code estado} (0 received, 1 read, 2 deleted) + {@code idNotificacion} ("5,7,9") → stores
     * the state of each of the token owner's notices; nothing is stored if one id is not theirs.
     */
    private Object actualizarEstado(Request req) {
        Integer estado = intParam(req, "estado");
        String ids = req.nonBlankParam("idNotificacion");
        if (estado == null) {
            return Answers.missingParam("estado");
        }
        if (estado < STATE_RECEIVED || estado > STATE_DELETED) {
            return Answers.error(Answers.ERROR_BAD_PARAMS, "Estado no válido: " + estado);
        }
        if (ids == null) {
            return Answers.missingParam("idNotificacion");
        }
        Notices notices = notices(req.state());
        String userId = req.user().getUserId();
        synchronized (notices) {
            List<Notice> targets = new ArrayList<>();
            for (String part : ids.split(",")) {
                Notice notice;
                try {
                    notice = notices.find(userId, Integer.parseInt(part.trim()));
                } catch (NumberFormatException e) {
                    return Answers.error(Answers.ERROR_BAD_PARAMS, "Identificador no válido: " + part);
                }
                if (notice == null) {
                    return Answers.error(Answers.ERROR_NOT_FOUND, "No existe el aviso " + part.trim());
                }
                targets.add(notice);
            }
            for (Notice notice : targets) {
                notice.estado = estado;
            }
        }
        return Answers.ok();
    }

    private static Integer intParam(Request req, String name) {
        String value = req.nonBlankParam(name);
        try {
            return value == null ? null : Integer.valueOf(value.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** One notice of a user, as seeded and as the app changes it. */
    public static final class Notice {
        int idNotificacion;
        String titulo;
        String cuerpo;
        long fecha;
        int estado = STATE_NEW;

        public int getIdNotificacion() {
            return idNotificacion;
        }

        public String getTitulo() {
            return titulo;
        }

        /** The state last reported by the app, or {@link #STATE_NEW}. */
        public int getEstado() {
            return estado;
        }

        Map<String, Object> toJson() {
            Map<String, Object> json = new LinkedHashMap<>();
            json.put("idNotificacion", idNotificacion);
            json.put("titulo", titulo);
            json.put("cuerpo", cuerpo);
            json.put("fecha", fecha);
            json.put("estado", estado);
            return json;
        }
    }

    /** Every user's notices (userId → notices); ids are unique across users. */
    public static final class Notices {
        private final Map<String, List<Notice>> byUser;

        private Notices(Map<String, List<Notice>> byUser) {
            this.byUser = byUser;
        }

        static Notices load(State state) {
            Type listType = new TypeToken<ArrayList<Notice>>() { }.getType();
            return new Notices(state.<List<Notice>>readSeedByUser("avisos.json", listType));
        }

        /** The user's notices that are not deleted, newest (highest id) first. */
        public synchronized List<Notice> visible(String userId) {
            List<Notice> result = new ArrayList<>();
            for (Notice notice : all(userId)) {
                if (notice.estado != STATE_DELETED) {
                    result.add(notice);
                }
            }
            result.sort((a, b) -> Integer.compare(b.idNotificacion, a.idNotificacion));
            return result;
        }

        /** The user's notice with this id (deleted or not), or null. */
        public synchronized Notice find(String userId, int idNotificacion) {
            for (Notice notice : all(userId)) {
                if (notice.idNotificacion == idNotificacion) {
                    return notice;
                }
            }
            return null;
        }

        /** Publishes a new notice for the user, dated now, with the next free id. */
        public synchronized Notice add(String userId, String titulo, String cuerpo) {
            int max = 0;
            for (List<Notice> list : byUser.values()) {
                for (Notice notice : list) {
                    max = Math.max(max, notice.idNotificacion);
                }
            }
            Notice notice = new Notice();
            notice.idNotificacion = max + 1;
            notice.titulo = titulo;
            notice.cuerpo = cuerpo;
            notice.fecha = System.currentTimeMillis();
            byUser.computeIfAbsent(userId, k -> new ArrayList<>()).add(notice);
            return notice;
        }

        private List<Notice> all(String userId) {
            List<Notice> list = byUser.get(userId);
            return list == null ? new ArrayList<Notice>() : list;
        }
    }
}
