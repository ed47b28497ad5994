// Part of the stand-in for the university's server (stubs/), used by tests and for local runs.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * The surveys service (module ENCUESTAS): a user's pending surveys, a survey's questions with the
 * answers saved so far, the answers the app sends (draft or finished) and wrong-teacher reports.
 * Seeds: {@code encuestas.json}, with the scales, the questionnaires and the surveys per userId.
 */
public final class EncuestasEndpoints implements EndpointGroup {

    public static final String SURVEY_LIST = "obtenerListaEncuestasEnwes";
    public static final String SURVEY_DETAIL = "obtenerEncuestaCompletaEnwes";
    public static final String SEND_SURVEY = "responderEncuestaEnwes";
    public static final String WRONG_TEACHER = "grabarProfesorIncorrectoEnwes";

    public static final String TIPO_ASIGNATURA = "asignatura";
    public static final String TIPO_PLAN = "plan";
    public static final String TIPO_PROFESOR = "profesor";

    @Override
    public void register(Routes routes, State state) {
        routes.add(Routes.SIGDROID, SURVEY_LIST, this::lista)
                .add(Routes.SIGDROID, SURVEY_DETAIL, this::detalle)
                .add(Routes.SIGDROID, SEND_SURVEY, this::responder)
                .add(Routes.SIGDROID, WRONG_TEACHER, this::profesorIncorrecto);
    }

    /** The surveys store of the state, loaded from the seeds on first use. */
    public static Surveys surveys(State state) {
        return state.store(Surveys.class, Surveys::load);
    }

    /**
     * → {@code encuestasAsignatura}, {@code encuestasPlan}, {@code encuestasProfesor}: the token
     * owner's surveys not yet finished nor dropped, each list with the surveys of its type.
     */
    private Object lista(Request req) {
        Map<String, List<Map<String, Object>>> byType = new LinkedHashMap<>();
        byType.put(TIPO_ASIGNATURA, new ArrayList<Map<String, Object>>());
        byType.put(TIPO_PLAN, new ArrayList<Map<String, Object>>());
        byType.put(TIPO_PROFESOR, new ArrayList<Map<String, Object>>());
        for (Survey survey : surveys(req.state()).pending(req.user().getUserId())) {
            List<Map<String, Object>> list = byType.get(survey.tipo);
            if (list != null) {
                list.add(survey.header());
            }
        }
        Map<String, Object> answer = Answers.ok();
        answer.put("encuestasAsignatura", byType.get(TIPO_ASIGNATURA));
        answer.put("encuestasPlan", byType.get(TIPO_PLAN));
        answer.put("encuestasProfesor", byType.get(TIPO_PROFESOR));
        return answer;
    }

    /**
     * {@code idEncuesta} (JSON), {@code cuestionarioId}, {@code ccCuestionario} → {@code encuesta}:
     * the pending survey with that id (the id echoed as sent), its questionnaire's free and test
     * questions with the answers saved so far; and {@code mapEscalas}: the scales of the
     * questions' dimensions.
     */
    private Object detalle(Request req) {
        JsonObject id = jsonParam(req, "idEncuesta");
        if (id == null) {
            return Answers.missingParam("idEncuesta");
        }
        Surveys surveys = surveys(req.state());
        synchronized (surveys) {
            Survey survey = surveys.findPending(req.user().getUserId(), id);
            if (survey == null) {
                return notFound();
            }
            if (!String.valueOf(survey.cuestionarioId).equals(req.param("cuestionarioId"))
                    || !String.valueOf(survey.ccCuestionario).equals(req.param("ccCuestionario"))) {
                return Answers.error(Answers.ERROR_BAD_PARAMS, "El cuestionario no corresponde a la encuesta");
            }
            Cuestionario cuestionario = surveys.cuestionarios.get(String.valueOf(survey.cuestionarioId));
            if (cuestionario == null) {
                return Answers.error(Answers.ERROR_NOT_FOUND, "No existe el cuestionario " + survey.cuestionarioId);
            }
            Map<String, Object> encuesta = survey.header();
            encuesta.put("idEncuesta", id);
            List<Map<String, Object>> libres = new ArrayList<>();
            List<Map<String, Object>> test = new ArrayList<>();
            Map<String, Object> escalas = new LinkedHashMap<>();
            for (Pregunta p : cuestionario.preguntasLibres) {
                Map<String, Object> json = p.toJson();
                json.put("respuesta", survey.libres.get(p.id_pregunta));
                libres.add(json);
            }
            for (Pregunta p : cuestionario.preguntasTest) {
                Map<String, Object> json = p.toJson();
                json.put("permiteMultiselect", p.permiteMultiselect);
                Set<String> selected = survey.seleccion.get(p.id_pregunta);
                List<Map<String, Object>> opciones = new ArrayList<>();
                for (int i = 0; i < p.valores.size(); i++) {
                    Map<String, Object> opcion = new LinkedHashMap<>();
                    opcion.put("valor", p.valores.get(i));
                    opcion.put("posicion", i + 1);
                    opcion.put("selected", selected != null && selected.contains(p.valores.get(i)));
                    opciones.add(opcion);
                }
                json.put("respuestas", opciones);
                test.add(json);
                JsonElement escala = surveys.escalas.get(String.valueOf(p.id_dimension));
                if (escala != null) {
                    escalas.put(String.valueOf(p.id_dimension), escala);
                }
            }
            encuesta.put("preguntasLibres", libres);
            encuesta.put("preguntasTest", test);
            Map<String, Object> answer = Answers.ok();
            answer.put("encuesta", encuesta);
            answer.put("mapEscalas", escalas);
            return answer;
        }
    }

    /**
     * {@code encuesta} (the survey with its questions, JSON) + {@code finalizado} → stores the
     * answers to the questionnaire's questions: as a draft that the next detail returns, or, when
     * finished, as the final answers, and the survey leaves the list.
     */
    private Object responder(Request req) {
        JsonObject encuesta = jsonParam(req, "encuesta");
        String finalizado = req.nonBlankParam("finalizado");
        if (encuesta == null || !encuesta.has("idEncuesta") || !encuesta.get("idEncuesta").isJsonObject()) {
            return Answers.missingParam("encuesta");
        }
        if (finalizado == null) {
            return Answers.missingParam("finalizado");
        }
        Surveys surveys = surveys(req.state());
        synchronized (surveys) {
            Survey survey = surveys.findPending(req.user().getUserId(), encuesta.getAsJsonObject("idEncuesta"));
            if (survey == null) {
                return notFound();
            }
            Map<Integer, String> libres = new HashMap<>();
            Map<Integer, Set<String>> seleccion = new HashMap<>();
            if (encuesta.has("preguntasLibres")) {
                for (JsonElement e : encuesta.getAsJsonArray("preguntasLibres")) {
                    JsonObject p = e.getAsJsonObject();
                    if (p.has("respuesta") && !p.get("respuesta").isJsonNull()) {
                        libres.put(p.get("id_pregunta").getAsInt(), p.get("respuesta").getAsString());
                    }
                }
            }
            if (encuesta.has("preguntasTest")) {
                for (JsonElement e : encuesta.getAsJsonArray("preguntasTest")) {
                    JsonObject p = e.getAsJsonObject();
                    Set<String> selected = new LinkedHashSet<>();
                    if (p.has("respuestas")) {
                        for (JsonElement r : p.getAsJsonArray("respuestas")) {
                            JsonObject opcion = r.getAsJsonObject();
                            if (opcion.has("selected") && opcion.get("selected").getAsBoolean()) {
                                selected.add(opcion.get("valor").getAsString());
                            }
                        }
                    }
                    seleccion.put(p.get("id_pregunta").getAsInt(), selected);
                }
            }
            survey.libres = libres;
            survey.seleccion = seleccion;
            survey.borrador = true;
            survey.finalizada = Boolean.parseBoolean(finalizado);
        }
        return Answers.ok();
    }

    /**
     * {@code encuesta} (the header, JSON) → records that the teacher of that teacher survey is not
     * the user's, and the survey leaves the list.
     */
    private Object profesorIncorrecto(Request req) {
        JsonObject encuesta = jsonParam(req, "encuesta");
        if (encuesta == null || !encuesta.has("idEncuesta") || !encuesta.get("idEncuesta").isJsonObject()) {
            return Answers.missingParam("encuesta");
        }
        Surveys surveys = surveys(req.state());
        synchronized (surveys) {
            Survey survey = surveys.findPending(req.user().getUserId(), encuesta.getAsJsonObject("idEncuesta"));
            if (survey == null) {
                return notFound();
            }
            if (!TIPO_PROFESOR.equals(survey.tipo)) {
                return Answers.error(Answers.ERROR_BAD_PARAMS, "La encuesta no es de profesorado");
            }
            survey.profesorIncorrecto = true;
        }
        return Answers.ok();
    }

    private static Map<String, Object> notFound() {
        return Answers.error(Answers.ERROR_NOT_FOUND, "La encuesta no existe o ya no está pendiente");
    }

    /** A parameter holding a JSON object, or null when absent or not an object. */
    private static JsonObject jsonParam(Request req, String name) {
        String value = req.nonBlankParam(name);
        if (value == null) {
            return null;
        }
        try {
            JsonElement element = req.state().gson().fromJson(value, JsonElement.class);
            return element != null && element.isJsonObject() ? element.getAsJsonObject() : null;
        } catch (JsonParseException e) {
            return null;
        }
    }

    /**
     * The key of a survey id: its non-null fields in name order, so that ids sent with or without
     * null fields, in any order, match.
     */
    static String key(JsonObject id) {
        Map<String, String> fields = new TreeMap<>();
        for (Map.Entry<String, JsonElement> e : id.entrySet()) {
            if (!e.getValue().isJsonNull()) {
                fields.put(e.getKey(), e.getValue().getAsString());
            }
        }
        return fields.toString();
    }

    /** One question of a questionnaire; test questions have their option values. */
    static final class Pregunta {
        int id_pregunta;
        int id_dimension;
        int orden;
        int dim_orden;
        String enunciado;
        boolean obligatoria;
        boolean permiteMultiselect;
        List<String> valores = new ArrayList<>();

        Map<String, Object> toJson() {
            Map<String, Object> json = new LinkedHashMap<>();
            json.put("id_pregunta", id_pregunta);
            json.put("id_dimension", id_dimension);
            json.put("orden", orden);
            json.put("dim_orden", dim_orden);
            json.put("enunciado", enunciado);
            json.put("obligatoria", obligatoria);
            return json;
        }
    }

    /** The questions of a questionnaire, shared by the surveys that use it. */
    static final class Cuestionario {
        List<Pregunta> preguntasLibres = new ArrayList<>();
        List<Pregunta> preguntasTest = new ArrayList<>();
    }

    /** One survey of a user, as seeded and as the app changes it. */
    public static final class Survey {
        String tipo;
        JsonObject idEncuesta;
        String titulo;
        String subtitulo1;
        String subtitulo2;
        int ccCuestionario;
        int cuestionarioId;
        /** Whether answers were saved (on the web, or by the app). */
        boolean borrador;
        Map<Integer, String> libres = new HashMap<>();
        Map<Integer, Set<String>> seleccion = new HashMap<>();
        boolean finalizada;
        boolean profesorIncorrecto;

        public String getTitulo() {
            return titulo;
        }

        /** The saved answer of a free question, or null. */
        public String respuestaLibre(int idPregunta) {
            return libres.get(idPregunta);
        }

        /** The selected values of a test question (empty if none). */
        public Set<String> seleccion(int idPregunta) {
            Set<String> selected = seleccion.get(idPregunta);
            return selected == null ? new LinkedHashSet<String>() : selected;
        }

        public boolean isFinalizada() {
            return finalizada;
        }

        public boolean isProfesorIncorrecto() {
            return profesorIncorrecto;
        }

        boolean pending() {
            return !finalizada && !profesorIncorrecto;
        }

        /** The header JSON of the list (and the start of the detail). */
        Map<String, Object> header() {
            Map<String, Object> json = new LinkedHashMap<>();
            json.put("idEncuesta", idEncuesta);
            json.put("titulo", titulo);
            json.put("subtitulo1", subtitulo1);
            json.put("subtitulo2", subtitulo2);
            json.put("ccCuestionario", ccCuestionario);
            json.put("cuestionarioId", cuestionarioId);
            json.put("empezadaEnWeb", borrador);
            return json;
        }
    }

    /** The scales, the questionnaires and every user's surveys (userId → surveys). */
    public static final class Surveys {
        final Map<String, JsonElement> escalas = new LinkedHashMap<>();
        final Map<String, Cuestionario> cuestionarios = new LinkedHashMap<>();
        final Map<String, List<Survey>> byUser = new LinkedHashMap<>();

        static Surveys load(State state) {
            try {
                Seed seed = state.readSeed("encuestas.json", Seed.class);
                Surveys surveys = new Surveys();
                surveys.escalas.putAll(seed.escalas);
                surveys.cuestionarios.putAll(seed.cuestionarios);
                surveys.byUser.putAll(seed.encuestas);
                return surveys;
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }

        /** The user's surveys not finished nor dropped, in seed order. */
        public synchronized List<Survey> pending(String userId) {
            List<Survey> result = new ArrayList<>();
            List<Survey> all = byUser.get(userId);
            if (all != null) {
                for (Survey survey : all) {
                    if (survey.pending()) {
                        result.add(survey);
                    }
                }
            }
            return result;
        }

        /** The user's survey (pending or not) with this title, or null. */
        public synchronized Survey byTitle(String userId, String titulo, String tipo) {
            List<Survey> all = byUser.get(userId);
            if (all != null) {
                for (Survey survey : all) {
                    if (survey.titulo.equals(titulo) && survey.tipo.equals(tipo)) {
                        return survey;
                    }
                }
            }
            return null;
        }

        synchronized Survey findPending(String userId, JsonObject id) {
            String key = key(id);
            for (Survey survey : pending(userId)) {
                if (key(survey.idEncuesta).equals(key)) {
                    return survey;
                }
            }
            return null;
        }
    }

    /** Shape of {@code encuestas.json}. */
    private static final class Seed {
        Map<String, JsonElement> escalas = new LinkedHashMap<>();
        Map<String, Cuestionario> cuestionarios = new LinkedHashMap<>();
        Map<String, List<Survey>> encuestas = new LinkedHashMap<>();
    }
}
