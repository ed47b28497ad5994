// Part of the stand-in for the university's server (stubs/), used by tests and for local runs.
package stubserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The message boards (module PIZARRA): groups, their boards, the conversations of a board and
 * their comments, over one store seeded from {@code pizarra.json}. A user sees the groups listed
 * for their userId; unread counts and flags are worked out per user from each conversation's
 * {@code leidaPor} set (who has read it since its last reply).
 */
public final class PizarraEndpoints implements EndpointGroup {

    public static final String GET_GROUPS = "obtenerAgrupacionesMensajes";
    public static final String GET_BLACKBOARDS = "obtenerPizarrasMensajes";
    public static final String GET_CONVERSATIONS = "obtenerConversacionesMensajes";
    public static final String START_CONVERSATION = "iniciarConversacionMensajes";
    public static final String SEND_MESSAGE = "insertarComentarioMensajes";
    public static final String EDIT_MESSAGE = "editarComentarioMensajes";
    public static final String EDIT_CONVERSATION = "editarInicioConversacionMensajes";
    public static final String DELETE_MESSAGE = "eliminarComentarioMensajes";
    public static final String DELETE_CONVERSATION = "eliminarConversacionMensajes";
    public static final String SET_READ = "marcarConversacionesLeidasMensajes";
    public static final String SET_UNREAD = "marcarConversacionesNoLeidasMensajes";
    public static final String GET_NEW_MESSAGES = "obtenerNovedadesConversacionMensajes";
    public static final String GET_SINGLE_MESSAGE = "obtenerComentarioPorIdMensajes";

    /** Seed file of this module, in the data directory. */
    public static final String SEED = "pizarra.json";

    @Override
    public void register(Routes routes, State state) {
        routes.add(Routes.SIGDROID, GET_GROUPS, this::groups)
                .add(Routes.SIGDROID, GET_BLACKBOARDS, this::boards)
                .add(Routes.SIGDROID, GET_CONVERSATIONS, this::conversations)
                .add(Routes.SIGDROID, START_CONVERSATION, this::start)
                .add(Routes.SIGDROID, SEND_MESSAGE, this::reply)
                .add(Routes.SIGDROID, EDIT_MESSAGE, req -> edit(req, false))
                .add(Routes.SIGDROID, EDIT_CONVERSATION, req -> edit(req, true))
                .add(Routes.SIGDROID, DELETE_MESSAGE, this::deleteReply)
                .add(Routes.SIGDROID, DELETE_CONVERSATION, this::deleteConversation)
                .add(Routes.SIGDROID, SET_READ, req -> mark(req, true))
                .add(Routes.SIGDROID, SET_UNREAD, req -> mark(req, false))
                .add(Routes.SIGDROID, GET_NEW_MESSAGES, this::news)
                .add(Routes.SIGDROID, GET_SINGLE_MESSAGE, this::single);
    }

    /** The store of the request's state, loaded from the seed on first use. */
    public static Store store(State state) {
        return state.store(Store.class, Store::load);
    }

    // ---- Lists ----

    /** The user's groups, each with the number of its conversations the user has not read. */
    private Object groups(Request req) {
        Store store = store(req.state());
        synchronized (store) {
            String user = req.user().getUserId();
            List<Map<String, Object>> list = new ArrayList<>();
            for (Agrupacion a : store.agrupaciones) {
                if (store.isMember(user, a.idAgrupacion)) {
                    Map<String, Object> m = new LinkedHashMap<>();
                    m.put("idAgrupacion", a.idAgrupacion);
                    m.put("descripcion", a.descripcion);
                    m.put("permiteMultiPost", a.permiteMultiPost);
                    m.put("multipost", "S".equalsIgnoreCase(a.permiteMultiPost));
                    int unread = 0;
                    for (Pizarra p : store.pizarras) {
                        if (p.idAgrupacion == a.idAgrupacion) {
                            unread += store.unread(user, p.id);
                        }
                    }
                    m.put("conversacionesSinLeer", unread);
                    list.add(m);
                }
            }
            Map<String, Object> answer = userAnswer(req);
            answer.put("agrupaciones", list);
            return answer;
        }
    }

    /** {@code idAgrupacion} → the group's boards with their unread counts. */
    private Object boards(Request req) {
        Integer idAgrupacion = intParam(req, "idAgrupacion");
        if (idAgrupacion == null) {
            return Answers.missingParam("idAgrupacion");
        }
        Store store = store(req.state());
        synchronized (store) {
            String user = req.user().getUserId();
            if (store.agrupacion(idAgrupacion) == null) {
                return notFound("No existe la agrupación " + idAgrupacion);
            }
            if (!store.isMember(user, idAgrupacion)) {
                return forbidden();
            }
            List<Map<String, Object>> list = new ArrayList<>();
            for (Pizarra p : store.pizarras) {
                if (p.idAgrupacion == idAgrupacion) {
                    Map<String, Object> m = new LinkedHashMap<>();
                    m.put("id", p.id);
                    m.put("idAgrupacion", p.idAgrupacion);
                    m.put("nombre", p.nombre);
                    m.put("descripcion", p.descripcion);
                    m.put("conversacionesSinLeer", store.unread(user, p.id));
                    list.add(m);
                }
            }
            Map<String, Object> answer = userAnswer(req);
            answer.put("pizarras", list);
            return answer;
        }
    }

    /**
     * {@code idAgrupacion} + {@code idPizarra} → the board's conversations, each with its first
     * comment, last activity and the user's unread flag.
     */
    private Object conversations(Request req) {
        Store store = store(req.state());
        synchronized (store) {
            Object denied = checkBoard(req, store);
            if (denied != null) {
                return denied;
            }
            Pizarra pizarra = store.pizarra(intParam(req, "idPizarra"));
            Integer idAgrupacion = intParam(req, "idAgrupacion");
            if (idAgrupacion != null && idAgrupacion != pizarra.idAgrupacion) {
                return notFound("La pizarra no pertenece a la agrupación " + idAgrupacion);
            }
            String user = req.user().getUserId();
            List<Map<String, Object>> list = new ArrayList<>();
            for (Conversacion c : store.conversaciones) {
                if (c.idPizarra == pizarra.id && !c.deleted) {
                    Map<String, Object> m = new LinkedHashMap<>();
                    m.put("idConversacion", c.idConversacion);
                    m.put("idPizarra", c.idPizarra);
                    m.put("nombrePizarra", pizarra.nombre);
                    m.put("descPizarra", pizarra.descripcion);
                    m.put("tipoConversacion", c.tipoConversacion);
                    m.put("mensajesSinLeer", !c.leidaPor.contains(user));
                    m.put("fechaUltimoComentario", c.lastActivity());
                    m.put("primerComentario", json(c.primerComentario, true));
                    list.add(m);
                }
            }
            Map<String, Object> answer = userAnswer(req);
            answer.put("conversaciones", list);
            return answer;
        }
    }

    // ---- Writing ----

    /**
     * {@code idPizarra} (one or more board ids joined by commas), {@code tipo} I/A and
     * {@code texto} → one new conversation per board, from the token's user with the role of the
     * active profile.
     */
    private Object start(Request req) {
        String ids = req.nonBlankParam("idPizarra");
        String tipo = req.nonBlankParam("tipo");
        String texto = req.nonBlankParam("texto");
        if (ids == null) {
            return Answers.missingParam("idPizarra");
        }
        if (texto == null) {
            return Answers.missingParam("texto");
        }
        if (!"I".equalsIgnoreCase(tipo) && !"A".equalsIgnoreCase(tipo)) {
            return Answers.error(Answers.ERROR_BAD_PARAMS, "Tipo de conversación no válido: " + tipo);
        }
        Store store = store(req.state());
        synchronized (store) {
            User user = req.user();
            List<Pizarra> targets = new ArrayList<>();
            for (String id : ids.split(",")) {
                Pizarra p = store.pizarra(parse(id.trim()));
                if (p == null) {
                    return notFound("No existe la pizarra " + id.trim());
                }
                if (!store.isMember(user.getUserId(), p.idAgrupacion)) {
                    return forbidden();
                }
                targets.add(p);
            }
            if (targets.size() > 1) {
                for (Pizarra p : targets) {
                    if (!"S".equalsIgnoreCase(store.agrupacion(p.idAgrupacion).permiteMultiPost)) {
                        return Answers.error(Answers.ERROR_FORBIDDEN,
                                "La agrupación no permite publicar en varias pizarras a la vez");
                    }
                }
            }
            String rol = rol(req.param("perfilActivo"));
            for (Pizarra p : targets) {
                Conversacion c = new Conversacion();
                c.idConversacion = store.nextId();
                c.idPizarra = p.id;
                c.tipoConversacion = tipo.toUpperCase();
                c.primerComentario = store.newComment(user, rol, texto);
                c.leidaPor.add(user.getUserId());
                store.conversaciones.add(c);
            }
            return Answers.ok();
        }
    }

    /**
     * {@code idPizarra}, {@code idConversacion}, {@code texto}, {@code rolRemitente} → a new reply;
     * the conversation becomes unread for everyone but the sender.
     */
    private Object reply(Request req) {
        String texto = req.nonBlankParam("texto");
        if (texto == null) {
            return Answers.missingParam("texto");
        }
        Store store = store(req.state());
        synchronized (store) {
            Object denied = checkConversation(req, store, true);
            if (denied != null) {
                return denied;
            }
            Conversacion c = store.conversacion(intParam(req, "idConversacion"));
            String rol = rol(req.nonBlankParam("rolRemitente") != null
                    ? req.param("rolRemitente") : req.param("perfilActivo"));
            c.comentarios.add(store.newComment(req.user(), rol, texto));
            c.leidaPor.clear();
            c.leidaPor.add(req.user().getUserId());
            return Answers.ok();
        }
    }

    /**
     * {@code idPizarra}, {@code idConversacion}, {@code idComentario}, {@code texto} → the user's
     * own comment (the first one when {@code first}) gets the new text and a modification time.
     */
    private Object edit(Request req, boolean first) {
        String texto = req.nonBlankParam("texto");
        if (texto == null) {
            return Answers.missingParam("texto");
        }
        Store store = store(req.state());
        synchronized (store) {
            Object denied = checkConversation(req, store, true);
            if (denied != null) {
                return denied;
            }
            Conversacion c = store.conversacion(intParam(req, "idConversacion"));
            Comentario com = first ? c.primerComentario : c.reply(intParam(req, "idComentario"));
            if (com == null || com.deleted
                    || (first && !Integer.valueOf(com.idComentario).equals(intParam(req, "idComentario")))) {
                return notFound("No existe el comentario " + req.param("idComentario"));
            }
            if (!req.user().getUserId().equals(com.idRemitente)) {
                return forbidden();
            }
            com.texto = texto;
            com.fechaModificacion = store.now();
            return Answers.ok();
        }
    }

    /**
     * {@code idConversacion}, {@code idComentario} → the user's own reply is deleted; the next
     * news answer reports it with {@code deleted:true}.
     */
    private Object deleteReply(Request req) {
        Store store = store(req.state());
        synchronized (store) {
            Object denied = checkConversation(req, store, false);
            if (denied != null) {
                return denied;
            }
            Conversacion c = store.conversacion(intParam(req, "idConversacion"));
            Comentario com = c.reply(intParam(req, "idComentario"));
            if (com == null || com.deleted) {
                return notFound("No existe el comentario " + req.param("idComentario"));
            }
            if (!req.user().getUserId().equals(com.idRemitente)) {
                return forbidden();
            }
            com.deleted = true;
            com.fechaBorrado = store.now();
            return Answers.ok();
        }
    }

    /**
     * {@code idPizarra}, {@code idConversacion} → the user's own conversation is deleted, as long
     * as nobody else has replied to it.
     */
    private Object deleteConversation(Request req) {
        Store store = store(req.state());
        synchronized (store) {
            Object denied = checkConversation(req, store, true);
            if (denied != null) {
                return denied;
            }
            Conversacion c = store.conversacion(intParam(req, "idConversacion"));
            String user = req.user().getUserId();
            if (!user.equals(c.primerComentario.idRemitente)) {
                return forbidden();
            }
            for (Comentario com : c.comentarios) {
                if (!com.deleted && !user.equals(com.idRemitente)) {
                    return Answers.error(Answers.ERROR_FORBIDDEN,
                            "La conversación tiene respuestas de otras personas");
                }
            }
            c.deleted = true;
            return Answers.ok();
        }
    }

    /**
     * {@code idPizarra} and {@code idConversacion} (ids joined by commas) → the conversations are
     * marked read or unread for the user.
     */
    private Object mark(Request req, boolean read) {
        String ids = req.nonBlankParam("idConversacion");
        if (ids == null) {
            return Answers.missingParam("idConversacion");
        }
        Store store = store(req.state());
        synchronized (store) {
            Object denied = checkBoard(req, store);
            if (denied != null) {
                return denied;
            }
            int idPizarra = intParam(req, "idPizarra");
            List<Conversacion> targets = new ArrayList<>();
            for (String id : ids.split(",")) {
                Conversacion c = store.conversacion(parse(id.trim()));
                if (c == null || c.deleted || c.idPizarra != idPizarra) {
                    return notFound("No existe la conversación " + id.trim());
                }
                targets.add(c);
            }
            String user = req.user().getUserId();
            for (Conversacion c : targets) {
                if (read) {
                    c.leidaPor.add(user);
                } else {
                    c.leidaPor.remove(user);
                }
            }
            return Answers.ok();
        }
    }

    // ---- Reading one conversation ----

    /**
     * {@code idPizarra}, {@code idConversacion}, {@code lastDate} → the replies created, edited or
     * deleted after that time ({@code comentarios}, never null), and the first comment when it is
     * that new or was edited since. The conversation counts as read by the user from then on.
     */
    private Object news(Request req) {
        Store store = store(req.state());
        synchronized (store) {
            Object denied = checkConversation(req, store, true);
            if (denied != null) {
                return denied;
            }
            Conversacion c = store.conversacion(intParam(req, "idConversacion"));
            String last = req.param("lastDate");
            long lastDate = last == null || parse(last) == null ? 0 : Long.parseLong(last.trim());
            List<Map<String, Object>> list = new ArrayList<>();
            for (Comentario com : c.comentarios) {
                if (com.changedAfter(lastDate)) {
                    list.add(json(com, false));
                }
            }
            Map<String, Object> answer = Answers.ok();
            answer.put("idPizarra", c.idPizarra);
            answer.put("idConversacion", c.idConversacion);
            if (c.primerComentario.changedAfter(lastDate)) {
                answer.put("primerComentario", json(c.primerComentario, true));
            }
            answer.put("comentarios", list);
            c.leidaPor.add(req.user().getUserId());
            return answer;
        }
    }

    /**
     * {@code idPizarra}, {@code idConversacion} and an optional {@code idComentario} → that comment
     * (a reply or the first one); without an id, the latest comment of the conversation.
     */
    private Object single(Request req) {
        Store store = store(req.state());
        synchronized (store) {
            Object denied = checkConversation(req, store, true);
            if (denied != null) {
                return denied;
            }
            Conversacion c = store.conversacion(intParam(req, "idConversacion"));
            Comentario com;
            boolean first;
            if (req.nonBlankParam("idComentario") != null) {
                Integer id = intParam(req, "idComentario");
                first = id != null && id == c.primerComentario.idComentario;
                com = first ? c.primerComentario : c.reply(id);
            } else {
                com = c.primerComentario;
                first = true;
                for (Comentario r : c.comentarios) {
                    if (!r.deleted) {
                        com = r;
                        first = false;
                    }
                }
            }
            if (com == null || com.deleted) {
                return notFound("No existe el comentario " + req.param("idComentario"));
            }
            Map<String, Object> answer = Answers.ok();
            answer.put("comentario", json(com, first));
            return answer;
        }
    }

    // ---- Checks and helpers ----

    /** Null when {@code idPizarra} names a board of one of the user's groups, else the error. */
    private static Object checkBoard(Request req, Store store) {
        Integer idPizarra = intParam(req, "idPizarra");
        if (idPizarra == null) {
            return Answers.missingParam("idPizarra");
        }
        Pizarra p = store.pizarra(idPizarra);
        if (p == null) {
            return notFound("No existe la pizarra " + idPizarra);
        }
        return store.isMember(req.user().getUserId(), p.idAgrupacion) ? null : forbidden();
    }

    /**
     * Null when {@code idConversacion} names a live conversation that the user may see (in board
     * {@code idPizarra} when {@code withBoard}), else the error.
     */
    private static Object checkConversation(Request req, Store store, boolean withBoard) {
        Integer idConversacion = intParam(req, "idConversacion");
        if (idConversacion == null) {
            return Answers.missingParam("idConversacion");
        }
        Conversacion c = store.conversacion(idConversacion);
        if (c == null || c.deleted) {
            return notFound("No existe la conversación " + idConversacion);
        }
        if (withBoard) {
            Object denied = checkBoard(req, store);
            if (denied != null) {
                return denied;
            }
            if (c.idPizarra != intParam(req, "idPizarra")) {
                return notFound("La conversación no pertenece a la pizarra " + req.param("idPizarra"));
            }
        }
        return store.isMember(req.user().getUserId(), store.pizarra(c.idPizarra).idAgrupacion)
                ? null : forbidden();
    }

    /**
     * The role code of a comment's sender ({@code a}/{@code s} student, {@code p}/{@code t}
     * teacher, {@code d} delegate) from a profile key: letter keys are used as they are, the seed
     * key PDI counts as teacher, and any other key as student.
     */
    static String rol(String perfil) {
        String p = perfil == null ? "" : perfil.trim().toLowerCase();
        if (p.matches("[asptd]")) {
            return p;
        }
        return "pdi".equals(p) ? "p" : "a";
    }

    private static Map<String, Object> userAnswer(Request req) {
        Map<String, Object> answer = Answers.ok();
        answer.put("idUsuario", req.user().getUserId());
        answer.put("niuUsuario", parse(req.user().getUserId()));
        return answer;
    }

    private static Map<String, Object> json(Comentario c, boolean first) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("idComentario", c.idComentario);
        m.put("idRemitente", c.idRemitente);
        m.put("nombreRemitente", c.nombreRemitente);
        m.put("rolRemitente", c.rolRemitente);
        m.put("texto", c.texto);
        m.put("fechaAlta", c.fechaAlta);
        m.put("fechaModificacion", c.fechaModificacion);
        m.put("deleted", c.deleted);
        m.put("primerComentario", first);
        return m;
    }

    private static Integer intParam(Request req, String name) {
        return parse(req.param(name));
    }

    private static Integer parse(String value) {
        try {
            return value == null ? null : Integer.valueOf(value.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static Map<String, Object> notFound(String message) {
        return Answers.error(Answers.ERROR_NOT_FOUND, message);
    }

    private static Map<String, Object> forbidden() {
        return Answers.error(Answers.ERROR_FORBIDDEN, "No tienes acceso a esta pizarra");
    }

    // ---- Store ----

    /** All groups, boards, conversations and comments; guarded by its own monitor. */
    public static final class Store {
        private Map<String, List<Integer>> usuarios = new LinkedHashMap<>();
        private List<Agrupacion> agrupaciones = new ArrayList<>();
        private List<Pizarra> pizarras = new ArrayList<>();
        private List<Conversacion> conversaciones = new ArrayList<>();
        private transient int lastId;
        private transient long lastTime;

        static Store load(State state) {
            try {
                Store store = state.readSeed(SEED, Store.class);
                for (Agrupacion a : store.agrupaciones) {
                    store.lastId = Math.max(store.lastId, a.idAgrupacion);
                }
                for (Pizarra p : store.pizarras) {
                    store.lastId = Math.max(store.lastId, p.id);
                }
                for (Conversacion c : store.conversaciones) {
                    store.lastId = Math.max(store.lastId, c.idConversacion);
                    store.lastId = Math.max(store.lastId, c.primerComentario.idComentario);
                    store.lastTime = Math.max(store.lastTime, c.lastActivity());
                    for (Comentario com : c.comentarios) {
                        store.lastId = Math.max(store.lastId, com.idComentario);
                    }
                }
                return store;
            } catch (java.io.IOException e) {
                throw new IllegalStateException("Cannot read " + SEED, e);
            }
        }

        /** A new id, unique across groups, boards, conversations and comments. */
        synchronized int nextId() {
            return ++lastId;
        }

        /** The current time in ms, always later than any time handed out before. */
        synchronized long now() {
            lastTime = Math.max(System.currentTimeMillis(), lastTime + 1);
            return lastTime;
        }

        Comentario newComment(User user, String rol, String texto) {
            Comentario c = new Comentario();
            c.idComentario = nextId();
            c.idRemitente = user.getUserId();
            c.nombreRemitente = user.getFullname();
            c.rolRemitente = rol;
            c.texto = texto;
            c.fechaAlta = now();
            return c;
        }

        boolean isMember(String userId, int idAgrupacion) {
            List<Integer> groups = usuarios.get(userId);
            return groups != null && groups.contains(idAgrupacion);
        }

        /** How many live conversations of the board the user has not read. */
        public synchronized int unread(String userId, int idPizarra) {
            int n = 0;
            for (Conversacion c : conversaciones) {
                if (c.idPizarra == idPizarra && !c.deleted && !c.leidaPor.contains(userId)) {
                    n++;
                }
            }
            return n;
        }

        Agrupacion agrupacion(Integer id) {
            for (Agrupacion a : agrupaciones) {
                if (id != null && a.idAgrupacion == id) {
                    return a;
                }
            }
            return null;
        }

        Pizarra pizarra(Integer id) {
            for (Pizarra p : pizarras) {
                if (id != null && p.id == id) {
                    return p;
                }
            }
            return null;
        }

        /** The conversation with this id, deleted or not, or null. */
        public synchronized Conversacion conversacion(Integer id) {
            for (Conversacion c : conversaciones) {
                if (id != null && c.idConversacion == id) {
                    return c;
                }
            }
            return null;
        }

        /** The live conversations of a board, oldest first (for tests to check). */
        public synchronized List<Conversacion> conversaciones(int idPizarra) {
            List<Conversacion> list = new ArrayList<>();
            for (Conversacion c : conversaciones) {
                if (c.idPizarra == idPizarra && !c.deleted) {
                    list.add(c);
                }
            }
            return list;
        }

        /**
         * Adds a reply from a user to a conversation, as another device of that user would (for
         * tests that need someone else's new message).
         */
        public synchronized Comentario addReply(int idConversacion, User user, String texto) {
            Conversacion c = conversacion(idConversacion);
            Comentario com = newComment(user, rol(user.getPerfiles().isEmpty() ? null
                    : user.getPerfiles().get(0).getClavePerfil()), texto);
            c.comentarios.add(com);
            c.leidaPor.clear();
            c.leidaPor.add(user.getUserId());
            return com;
        }
    }

    /** A group of boards. */
    static final class Agrupacion {
        int idAgrupacion;
        String descripcion;
        String permiteMultiPost;
    }

    /** A board of a group. */
    static final class Pizarra {
        int id;
        int idAgrupacion;
        String nombre;
        String descripcion;
    }

    /** A conversation: its first comment and the replies. */
    public static final class Conversacion {
        int idConversacion;
        int idPizarra;
        String tipoConversacion;
        Set<String> leidaPor = new LinkedHashSet<>();
        Comentario primerComentario;
        List<Comentario> comentarios = new ArrayList<>();
        boolean deleted;

        public int getIdConversacion() {
            return idConversacion;
        }

        public String getTipoConversacion() {
            return tipoConversacion;
        }

        public Comentario getPrimerComentario() {
            return primerComentario;
        }

        /** The replies, deleted ones included. */
        public List<Comentario> getComentarios() {
            return Collections.unmodifiableList(comentarios);
        }

        /** Whether the user has read it since its last reply. */
        public boolean isReadBy(String userId) {
            return leidaPor.contains(userId);
        }

        public boolean isDeleted() {
            return deleted;
        }

        /** The creation time of the latest live comment. */
        long lastActivity() {
            long last = primerComentario.fechaAlta;
            for (Comentario c : comentarios) {
                if (!c.deleted) {
                    last = Math.max(last, c.fechaAlta);
                }
            }
            return last;
        }

        Comentario reply(Integer id) {
            for (Comentario c : comentarios) {
                if (id != null && c.idComentario == id) {
                    return c;
                }
            }
            return null;
        }
    }

    /** A comment: the first of a conversation or a reply. */
    public static final class Comentario {
        int idComentario;
        String idRemitente;
        String nombreRemitente;
        String rolRemitente;
        String texto;
        long fechaAlta;
        long fechaModificacion;
        boolean deleted;
        transient long fechaBorrado;

        public int getIdComentario() {
            return idComentario;
        }

        public String getIdRemitente() {
            return idRemitente;
        }

        public String getRolRemitente() {
            return rolRemitente;
        }

        public String getTexto() {
            return texto;
        }

        public long getFechaModificacion() {
            return fechaModificacion;
        }

        public boolean isDeleted() {
            return deleted;
        }

        /** Created, edited or deleted after the given time. */
        boolean changedAfter(long time) {
            return fechaAlta > time || fechaModificacion > time || (deleted && fechaBorrado > time);
        }
    }
}
