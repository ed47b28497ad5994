// Part of the stand-in for the university's server (stubs/), used by tests and for local runs.
package stubserver;


import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.YearMonth;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The calendar service (module CALENDAR): a user's events between two instants, by day — weekly
 * classes of the timetable (none on holidays), holidays, course deadlines and full-day events.
 * Seeds: {@code calendar.json} per userId, with dates given relative to the current month, so that
 * the months the app shows always have events.
 */
public final class CalendarEndpoints implements EndpointGroup {

    public static final String RETRIEVE = "obtenerCalendarExt";

    /** Time zone of the university, in which days and times are told. */
    public static final ZoneId ZONE = ZoneId.of("Europe/Madrid");

    /** Event type of course (LMS) events. */
    public static final int TYPE_LMS = 1;
    /** Event type of timetable events, holidays among them. */
    public static final int TYPE_PUBHORA = 2;
    /** Timetable group of a holiday. */
    public static final String HOLIDAY_GROUP = "-1";

    @Override
    public void register(Routes routes, State state) {
        routes.add(Routes.SIGDROID, RETRIEVE, this::obtenerCalendario);
    }

    /** The calendars store of the state, loaded from the seeds on first use. */
    public static Calendars calendars(State state) {
        return state.store(Calendars.class, Calendars::load);
    }

    /**
     * {@code timeFrom} + {@code timeTo} (epoch ms) → {@code dias}: each day of the token owner's
     * calendar with events whose {@code date} (noon of the day in {@link #ZONE}) falls in the range,
     * with its {@code eventos}.
     */
    private Object obtenerCalendario(Request req) {
        Long from = longParam(req, "timeFrom");
        Long to = longParam(req, "timeTo");
        if (from == null) {
            return Answers.missingParam("timeFrom");
        }
        if (to == null) {
            return Answers.missingParam("timeTo");
        }
        if (from > to) {
            return Answers.error(Answers.ERROR_BAD_PARAMS, "El intervalo de fechas no es válido");
        }
        UserCalendar calendar = calendars(req.state()).of(req.user().getUserId());
        YearMonth current = YearMonth.now(ZONE);
        List<Map<String, Object>> dias = new ArrayList<>();
        LocalDate day = ZonedDateTime.ofInstant(Instant.ofEpochMilli(from), ZONE).toLocalDate().minusDays(1);
        LocalDate last = ZonedDateTime.ofInstant(Instant.ofEpochMilli(to), ZONE).toLocalDate().plusDays(1);
        for (; !day.isAfter(last); day = day.plusDays(1)) {
            long date = millis(day, LocalTime.NOON);
            if (date < from || date > to) {
                continue;
            }
            List<Map<String, Object>> eventos = calendar.eventsOf(day, current);
            if (!eventos.isEmpty()) {
                Map<String, Object> dia = new LinkedHashMap<>();
                dia.put("date", date);
                dia.put("eventos", eventos);
                dias.add(dia);
            }
        }
        Map<String, Object> answer = Answers.ok();
        answer.put("dias", dias);
        return answer;
    }

    private static Long longParam(Request req, String name) {
        String value = req.nonBlankParam(name);
        try {
            return value == null ? null : Long.valueOf(value.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    static long millis(LocalDate day, LocalTime time) {
        return day.atTime(time).atZone(ZONE).toInstant().toEpochMilli();
    }

    /** A weekly class of the timetable. */
    static final class Clase {
        String titulo;
        String subtitulo;
        String grupo;
        String aula;
        String tipo;
        /** Days of the week, 1 = Monday … 7 = Sunday. */
        List<Integer> dias = new ArrayList<>();
        String inicio;
        String fin;
    }

    /**
     * A dated entry: day {@code dia} of the month {@code mes} months after the current one (0 =
     * this month, -1 the last one).
     */
    static class Fecha {
        int mes;
        int dia;
        String titulo;

        /** The date in the given current month, or null if the month has no such day. */
        LocalDate in(YearMonth current) {
            YearMonth month = current.plusMonths(mes);
            return month.isValidDay(dia) ? month.atDay(dia) : null;
        }
    }

    /**
     * A course event (type 1): a deadline, with {@code curso} and an {@code hora}, or a full-day
     * event, with no {@code hora}. The app reads type 2 only as a timetable class or a holiday.
     */
    static final class Evento extends Fecha {
        int tipo;
        String subtitulo;
        String curso;
        String hora;
    }

    /** One user's timetable, holidays and events. */
    public static final class UserCalendar {
        List<Clase> clases = new ArrayList<>();
        List<Fecha> festivos = new ArrayList<>();
        List<Evento> eventos = new ArrayList<>();

        /** The day's events: its holiday alone, or its classes and dated events. */
        List<Map<String, Object>> eventsOf(LocalDate day, YearMonth current) {
            for (Fecha festivo : festivos) {
                if (day.equals(festivo.in(current))) {
                    Map<String, Object> json = event(TYPE_PUBHORA, festivo.titulo, null, null);
                    json.put("PUBHORAGrupo", HOLIDAY_GROUP);
                    json.put("fullDayEvent", true);
                    return Collections.singletonList(json);
                }
            }
            List<Map<String, Object>> result = new ArrayList<>();
            for (Clase clase : clases) {
                if (clase.dias.contains(day.getDayOfWeek().getValue())) {
                    Map<String, Object> json = event(TYPE_PUBHORA, clase.titulo, clase.subtitulo,
                            millis(day, LocalTime.parse(clase.inicio)));
                    json.put("timeFinish", millis(day, LocalTime.parse(clase.fin)));
                    json.put("PUBHORAGrupo", clase.grupo);
                    json.put("PUBHORAAula", clase.aula);
                    json.put("PUBHORATipo", clase.tipo);
                    result.add(json);
                }
            }
            for (Evento evento : eventos) {
                if (day.equals(evento.in(current))) {
                    Long start = evento.hora == null ? null : millis(day, LocalTime.parse(evento.hora));
                    Map<String, Object> json = event(evento.tipo, evento.titulo, evento.subtitulo, start);
                    json.put("timeFinish", start);
                    json.put("fullDayEvent", start == null);
                    if (evento.curso != null) {
                        json.put("LMSCourseName", evento.curso);
                    }
                    result.add(json);
                }
            }
            return result;
        }

        private static Map<String, Object> event(int type, String title, String subtitle, Long start) {
            Map<String, Object> json = new LinkedHashMap<>();
            json.put("type", type);
            json.put("title", title);
            json.put("subtitle", subtitle);
            json.put("timeStart", start);
            return json;
        }
    }

    /** Every user's calendar (userId → calendar). */
    public static final class Calendars {
        private final Map<String, UserCalendar> byUser;

        private Calendars(Map<String, UserCalendar> byUser) {
            this.byUser = byUser;
        }

        static Calendars load(State state) {
            return new Calendars(state.<UserCalendar>readSeedByUser("calendar.json", UserCalendar.class));
        }

        /** The user's calendar (empty if the user has none). */
        public UserCalendar of(String userId) {
            UserCalendar calendar = byUser.get(userId);
            return calendar == null ? new UserCalendar() : calendar;
        }
    }
}
