// Part of the stand-in for the university's server (stubs/), used by tests and for local runs.
package stubserver;

import com.google.gson.reflect.TypeToken;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The grades service (SAMOV, {@code sigdroid}): the signed-in user's academic records with their
 * grades, from {@code samov.json}.
 */
public final class SamovEndpoints implements EndpointGroup {

    public static final String GRADES = "obtenerCalificacionesExt";
    /** Seed file: userId → the user's records. */
    public static final String SEED = "samov.json";
    /** Error code answered while the service is out of order. */
    public static final int ERROR_UNAVAILABLE = 503;
    /** Dates in the seed are days of the server's time zone (the app's default one). */
    public static final ZoneId SERVER_ZONE = ZoneId.of("Europe/Madrid");

    @Override
    public void register(Routes routes, State state) {
        routes.add(Routes.SIGDROID, GRADES, this::grades);
    }

    /** The store of the given state, loaded from the seed on first use. */
    public static Store store(State state) {
        return state.store(Store.class, Store::new);
    }

    /**
     * {@code anoAcademico} (the newest year among the user's grades) and {@code listaResultados}:
     * each record with its credits passed (the credits of its passed grades) and its grades; the
     * out-of-order error while the service is out of order.
     */
    private Object grades(Request req) {
        Store store = store(req.state());
        String unavailable = store.unavailableMessage();
        if (unavailable != null) {
            return Answers.error(ERROR_UNAVAILABLE, unavailable);
        }
        List<Expediente> expedientes = store.recordsOf(req.user().getUserId());
        List<Map<String, Object>> lista = new ArrayList<>();
        int newestYear = 0;
        for (Expediente exp : expedientes) {
            List<Map<String, Object>> califs = new ArrayList<>();
            float superados = 0;
            for (Calificacion c : exp.calificaciones) {
                if (c.superada()) {
                    superados += c.creditos;
                }
                newestYear = Math.max(newestYear, c.anoAcademicoNum);
                califs.add(c.toJson(exp.idExpediente));
            }
            Map<String, Object> e = new LinkedHashMap<>();
            e.put("idExpediente", exp.idExpediente);
            e.put("planDescripcion", exp.planDescripcion);
            e.put("centroDescripcion", exp.centroDescripcion);
            e.put("estudioDescripcion", exp.estudioDescripcion);
            e.put("creditosSuperados", superados);
            e.put("creditosTotalesPlan", exp.creditosTotalesPlan);
            e.put("calificaciones", califs);
            lista.add(e);
        }
        Map<String, Object> answer = Answers.ok();
        answer.put("anoAcademico", newestYear == 0 ? null : Calificacion.yearName(newestYear));
        answer.put("listaResultados", lista);
        return answer;
    }

    /**
     * The records of every user, and whether the service is out of order; tests may add grades
     * (as a new mark would arrive).
     */
    public static final class Store extends UserRecordsStore<Expediente> {
        private Store(State state) {
            super(state, SEED, new TypeToken<List<Expediente>>() {
            }.getType());
        }

        /** Adds a grade to one of the user's records; false if the user has no such record. */
        public synchronized boolean addCalificacion(String userId, int idExpediente, Calificacion c) {
            for (Expediente exp : byUser.getOrDefault(userId, Collections.<Expediente>emptyList())) {
                if (exp.idExpediente == idExpediente) {
                    exp.calificaciones.add(c);
                    return true;
                }
            }
            return false;
        }
    }

    /** One academic record (a plan the user studies). */
    public static final class Expediente {
        int idExpediente;
        String planDescripcion;
        String centroDescripcion;
        String estudioDescripcion;
        float creditosTotalesPlan;
        List<Calificacion> calificaciones = new ArrayList<>();
    }

    /**
     * One grade as seeded: dates are {@code yyyy-MM-dd} days; whether it is passed follows from
     * the exam being sat and the mark.
     */
    public static final class Calificacion {
        public int idAsignatura;
        public String asignatura;
        public String tipoAsignatura;
        public double creditos;
        /** First calendar year of the academic year (2024 = 2024-25). */
        public int anoAcademicoNum;
        public int semestre;
        public int numConvocatoria;
        public String convocatoria;
        public float nota;
        public String codCalificacion;
        public String calificacion;
        public boolean presentaExamen = true;
        public boolean provisional;
        public String fecha;
        public String fechaRevision;
        public String horaRevision;
        public String lugarRevision;

        boolean superada() {
            return presentaExamen && nota >= 5f;
        }

        static String yearName(int year) {
            return year + "-" + String.format("%02d", (year + 1) % 100);
        }

        private static long millis(String day) {
            return day == null ? 0L : LocalDate.parse(day).atStartOfDay(SERVER_ZONE).toInstant().toEpochMilli();
        }

        Map<String, Object> toJson(int idExp) {
            Map<String, Object> c = new LinkedHashMap<>();
            c.put("idCalificacion", idExp + "#" + idAsignatura + "#" + anoAcademicoNum + "#" + semestre + "#" + numConvocatoria);
            c.put("idExp", idExp);
            c.put("idAsignatura", idAsignatura);
            c.put("asignatura", asignatura);
            c.put("tipoAsignatura", tipoAsignatura);
            c.put("creditos", creditos);
            c.put("anoAcademico", yearName(anoAcademicoNum));
            c.put("anoAcademicoNum", anoAcademicoNum);
            c.put("semestre", semestre);
            c.put("numConvocatoria", numConvocatoria);
            c.put("convocatoria", convocatoria);
            c.put("nota", nota);
            c.put("codCalificacion", codCalificacion);
            c.put("calificacion", calificacion);
            c.put("presentaExamen", presentaExamen);
            c.put("superada", superada());
            c.put("provisional", provisional);
            c.put("time", millis(fecha));
            c.put("timeRevision", millis(fechaRevision));
            c.put("horaRevision", horaRevision);
            c.put("lugarRevision", lugarRevision);
            return c;
        }
    }
}
