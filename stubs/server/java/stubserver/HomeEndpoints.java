// Part of the stand-in for the university's server (stubs/), used by tests and for local runs.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.YearMonth;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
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
        List<String> rows(State state, User user) throws Exception;
    }

    /** Module key → where its card comes from. */
    private final Map<String, CardSource> sources = new LinkedHashMap<>();
    /** The server's routes, to ask a module's own service. */
    private Routes routes;

    public HomeEndpoints() {
        sources.put("AVISOS", HomeEndpoints::avisosRows);
        sources.put("PERFIL", HomeEndpoints::perfilRows);
        sources.put("RSS", HomeEndpoints::rssRows);
        sources.put("PIZARRA", HomeEndpoints::pizarraRows);
        sources.put("SAMOV", HomeEndpoints::samovRows);
        sources.put("CITACIONES", HomeEndpoints::citacionesRows);
        sources.put("TITULOS", this::titulosRows);
        sources.put("ENCUESTAS", HomeEndpoints::encuestasRows);
        sources.put("CALENDAR", HomeEndpoints::calendarRows);
        sources.put("MOODLEGRADES", HomeEndpoints::moodleGradesRows);
        sources.put("MOODLERESOURCES", HomeEndpoints::moodleResourcesRows);
    }

    @Override
    public void register(Routes routes, State state) {
        this.routes = routes;
        routes.add(Routes.SIGDROID, HOME, this::obtenerHomeExt);
    }

    /**
     * {@code serviciosHome} (comma-separated module keys) → {@code cards}: {@code idServicio},
     * {@code cardRows} (at most {@value #MAX_ROWS}) and {@code newElements} (0: the app badges a
     * card with its own count of pending notifications), for each key that is a service of the
     * active profile ({@code perfilActivo}, else of any profile of the user).
     */
    private Object obtenerHomeExt(Request req) throws Exception {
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

    /** Notices: the titles of the user's newest notices not deleted. */
    private static List<String> avisosRows(State state, User user) {
        List<String> rows = new ArrayList<>();
        for (AvisosEndpoints.Notice notice : AvisosEndpoints.notices(state).visible(user.getUserId())) {
            rows.add(notice.getTitulo());
        }
        return rows;
    }

    /** Profile: the user's first filled-in fields, blocks by weight, as "name: value". */
    private static List<String> perfilRows(State state, User user) {
        PerfilEndpoints.Profiles profiles = PerfilEndpoints.profiles(state);
        List<String> rows = new ArrayList<>();
        synchronized (profiles) {
            List<PerfilEndpoints.Block> blocks = new ArrayList<>(profiles.blocksOf(user.getUserId()).values());
            blocks.sort(Comparator.comparingInt((PerfilEndpoints.Block b) -> b.peso));
            for (PerfilEndpoints.Block block : blocks) {
                for (PerfilEndpoints.Field field : block.campos) {
                    if (field.valor != null && !field.valor.trim().isEmpty()) {
                        rows.add(field.nombre + ": " + field.valor);
                    }
                }
            }
        }
        return rows;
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

    /** Grades: the newest marks of the user's records; none while the grades service is out of order. */
    private static List<String> samovRows(State state, User user) {
        SamovEndpoints.Store store = SamovEndpoints.store(state);
        if (store.unavailableMessage() != null) {
            return null;
        }
        List<SamovEndpoints.Calificacion> grades = new ArrayList<>();
        synchronized (store) {
            for (SamovEndpoints.Expediente expediente : store.recordsOf(user.getUserId())) {
                grades.addAll(expediente.calificaciones);
            }
        }
        grades.sort(Comparator.comparing((SamovEndpoints.Calificacion c) -> c.fecha,
                Comparator.nullsFirst(Comparator.<String>naturalOrder())).reversed());
        List<String> rows = new ArrayList<>();
        for (SamovEndpoints.Calificacion c : grades) {
            rows.add(c.asignatura + ": " + (c.presentaExamen
                    ? String.format(new Locale("es", "ES"), "%.1f ", c.nota) : "") + c.calificacion);
        }
        return rows;
    }

    private static final DateTimeFormatter SUMMONS_TIME = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm");

    /**
     * Summons: the user's next ones by start time, or a line saying there are none ahead; none
     * while the summons service is out of order.
     */
    private static List<String> citacionesRows(State state, User user) {
        CitacionesEndpoints.Store store = CitacionesEndpoints.store(state);
        List<CitacionesEndpoints.Citacion> citaciones = store.recordsOf(user.getUserId());
        if (store.unavailableMessage() != null || citaciones.isEmpty()) {
            return null;
        }
        LocalDateTime now = LocalDateTime.now(CitacionesEndpoints.SERVER_ZONE);
        List<CitacionesEndpoints.Citacion> next = new ArrayList<>();
        for (CitacionesEndpoints.Citacion c : citaciones) {
            if (c.inicio != null && !LocalDateTime.parse(c.inicio).isBefore(now)) {
                next.add(c);
            }
        }
        next.sort(Comparator.comparing((CitacionesEndpoints.Citacion c) -> c.inicio));
        List<String> rows = new ArrayList<>();
        for (CitacionesEndpoints.Citacion c : next) {
            rows.add(LocalDateTime.parse(c.inicio).format(SUMMONS_TIME) + " · " + c.plan);
        }
        if (rows.isEmpty()) {
            rows.add("No hay citaciones próximas");
        }
        return rows;
    }

    /**
     * Degrees: each request with its status, as the degrees service names it for the user; none
     * while that service answers an error.
     */
    @SuppressWarnings("unchecked")
    private List<String> titulosRows(State state, User user) throws Exception {
        Map<String, Object> answer = (Map<String, Object>) routes.find(Routes.SIGDROID, TitulosEndpoints.RETRIEVE)
                .endpoint.handle(new Request(Routes.SIGDROID, TitulosEndpoints.RETRIEVE,
                        new LinkedHashMap<String, String>(), user, state));
        if (!Integer.valueOf(Answers.OK).equals(answer.get("error"))) {
            return null;
        }
        List<String> rows = new ArrayList<>();
        for (Map<String, Object> titulo : (List<Map<String, Object>>) answer.get("titulos")) {
            rows.add(titulo.get("desTitulo") + ": " + titulo.get("descSituacionSolicitud"));
        }
        return rows;
    }

    /**
     * Surveys: how many are pending, then the first of them; none for a user with no surveys on
     * the server.
     */
    private static List<String> encuestasRows(State state, User user) {
        EncuestasEndpoints.Surveys surveys = EncuestasEndpoints.surveys(state);
        List<String> rows = new ArrayList<>();
        synchronized (surveys) {
            if (!surveys.byUser.containsKey(user.getUserId())) {
                return null;
            }
            List<EncuestasEndpoints.Survey> pending = surveys.pending(user.getUserId());
            rows.add(pending.isEmpty() ? "No hay encuestas pendientes"
                    : pending.size() + (pending.size() == 1 ? " encuesta pendiente" : " encuestas pendientes"));
            for (EncuestasEndpoints.Survey survey : pending) {
                rows.add(survey.titulo + (survey.subtitulo1 == null ? "" : " · " + survey.subtitulo1));
            }
        }
        return rows;
    }

    /** Days ahead the calendar card looks at. */
    private static final int CALENDAR_DAYS = 14;
    private static final DateTimeFormatter EVENT_DAY = DateTimeFormatter.ofPattern("dd/MM");
    private static final DateTimeFormatter EVENT_TIME = DateTimeFormatter.ofPattern("dd/MM HH:mm");

    /**
     * Calendar: the user's next events from now (classes, deadlines, holidays), over the next
     * {@value #CALENDAR_DAYS} days; none for a user with no calendar on the server.
     */
    private static List<String> calendarRows(State state, User user) {
        CalendarEndpoints.UserCalendar calendar = CalendarEndpoints.calendars(state).of(user.getUserId());
        if (calendar.clases.isEmpty() && calendar.festivos.isEmpty() && calendar.eventos.isEmpty()) {
            return null;
        }
        ZonedDateTime now = ZonedDateTime.now(CalendarEndpoints.ZONE);
        YearMonth current = YearMonth.from(now);
        List<String> rows = new ArrayList<>();
        for (LocalDate day = now.toLocalDate(); rows.size() < MAX_ROWS
                && day.isBefore(now.toLocalDate().plusDays(CALENDAR_DAYS)); day = day.plusDays(1)) {
            List<Map<String, Object>> events = new ArrayList<>(calendar.eventsOf(day, current));
            events.sort(Comparator.comparing((Map<String, Object> e) -> (Long) e.get("timeStart"),
                    Comparator.nullsFirst(Comparator.<Long>naturalOrder())));
            for (Map<String, Object> event : events) {
                Long start = (Long) event.get("timeStart");
                if (start == null) {
                    rows.add(day.format(EVENT_DAY) + " · " + event.get("title"));
                } else if (start >= now.toInstant().toEpochMilli()) {
                    rows.add(ZonedDateTime.ofInstant(Instant.ofEpochMilli(start), CalendarEndpoints.ZONE)
                            .format(EVENT_TIME) + " · " + event.get("title"));
                }
            }
        }
        if (rows.isEmpty()) {
            rows.add("No hay eventos próximos");
        }
        return rows;
    }

    /** Moodle grades: each graded course with its grade and whether it passes; none with no courses. */
    private static List<String> moodleGradesRows(State state, User user) {
        List<String> rows = new ArrayList<>();
        for (JsonObject course : MoodleEndpoints.store(state).recordsOf(user.getUserId())) {
            JsonElement grade = course.get("grade");
            JsonElement value = grade != null && grade.isJsonObject() ? grade.getAsJsonObject().get("grade") : null;
            if (value != null && !value.isJsonNull()) {
                rows.add(course.get("fullName").getAsString() + ": "
                        + String.format(new Locale("es", "ES"), "%.2f", value.getAsDouble())
                        + (grade.getAsJsonObject().get("pass").getAsBoolean() ? " (aprobado)" : " (suspenso)"));
            }
        }
        return rows;
    }

    /** Moodle resources: how many files each of the user's courses offers; none with no courses. */
    private static List<String> moodleResourcesRows(State state, User user) {
        List<String> rows = new ArrayList<>();
        for (JsonObject course : MoodleEndpoints.store(state).recordsOf(user.getUserId())) {
            int files = 0;
            for (JsonObject resource : MoodleEndpoints.resourcesOf(course)) {
                files += resource.has("content") ? 1 : 0;
            }
            rows.add(course.get("fullName").getAsString() + ": " + files + (files == 1 ? " archivo" : " archivos"));
        }
        return rows;
    }
}
