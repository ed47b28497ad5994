// Part of the stand-in for the university's server (stubs/), used by tests and for local runs.
package stubserver;

import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * The extended profile service (module PERFIL): the user's profile blocks and the saving of the
 * editable fields. Seeds: {@code perfil.json}, blocks per userId.
 */
public final class PerfilEndpoints implements EndpointGroup {

    public static final String RETRIEVE = "obtenerPerfilExt";
    public static final String UPDATE = "actualizarPerfilExt";
    /** The parameter carrying the changed fields: a JSON list of {@code {id, valor}}. */
    public static final String PERFIL_CAMPO = "perfilCampo";
    /** Some fields were rejected; {@code msgError} lists their ids, comma-separated. */
    public static final int ERROR_REJECTED = 1100;

    private static final Pattern PHONE = Pattern.compile("\\+?[0-9][0-9 .\\-]*[0-9]");
    private static final Pattern EMAIL = Pattern.compile(
            "[a-zA-Z0-9+._%\\-]{1,256}@[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}(\\.[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25})+");
    private static final Pattern NUMBER = Pattern.compile("[0-9]+");
    private static final Pattern DNI = Pattern.compile("[0-9]{8}[A-Za-z]");
    /** A phone number needs at least this many digits. */
    private static final int PHONE_DIGITS = 9;

    @Override
    public void register(Routes routes, State state) {
        routes.add(Routes.SIGDROID, RETRIEVE, this::obtenerPerfil)
                .add(Routes.SIGDROID, UPDATE, this::actualizarPerfil);
    }

    /** The profiles store of the state, loaded from the seeds on first use. */
    public static Profiles profiles(State state) {
        return state.store(Profiles.class, Profiles::load);
    }

    /** → {@code bloques}: the token owner's blocks by key, with their fields and current values. */
    private Object obtenerPerfil(Request req) {
        Profiles profiles = profiles(req.state());
        Map<String, Object> answer = Answers.ok();
        synchronized (profiles) {
            // Written to JSON inside the lock, so a save running meanwhile is not seen halfway.
            answer.put("bloques", req.state().gson().toJsonTree(profiles.blocksOf(req.user().getUserId())));
        }
        return answer;
    }

    /**
     * {@code perfilCampo} = {@code [{"id","valor"}]} → stores every value, or none: a field that is
     * not editable or a value its type does not allow rejects the save with
     * {@value #ERROR_REJECTED} and the ids of those fields.
     */
    private Object actualizarPerfil(Request req) {
        String json = req.nonBlankParam(PERFIL_CAMPO);
        if (json == null) {
            return Answers.missingParam(PERFIL_CAMPO);
        }
        List<Field> changes;
        try {
            changes = req.state().gson().fromJson(json, new TypeToken<ArrayList<Field>>() { }.getType());
        } catch (JsonParseException e) {
            return Answers.error(Answers.ERROR_BAD_PARAMS, "perfilCampo no es una lista de campos");
        }
        if (changes == null || changes.isEmpty()) {
            return Answers.missingParam(PERFIL_CAMPO);
        }
        Profiles profiles = profiles(req.state());
        String userId = req.user().getUserId();
        synchronized (profiles) {
            List<String> rejected = new ArrayList<>();
            for (Field change : changes) {
                Field field = change.id == null ? null : profiles.field(userId, change.id);
                if (field == null) {
                    return Answers.error(Answers.ERROR_BAD_PARAMS, "No existe el campo " + change.id);
                }
                if (!field.editable || change.valor == null || !allows(field.tipo, change.valor)) {
                    rejected.add(field.id);
                }
            }
            if (!rejected.isEmpty()) {
                return Answers.error(ERROR_REJECTED, String.join(",", rejected));
            }
            for (Field change : changes) {
                profiles.field(userId, change.id).valor = change.valor;
            }
        }
        return Answers.ok();
    }

    /** Whether a value fits a field type (the PerfilTipoCampo names); other types take any text. */
    static boolean allows(String tipo, String valor) {
        if (tipo == null) {
            return true;
        }
        switch (tipo) {
            case "TELEFONO":
                return PHONE.matcher(valor).matches() && valor.replaceAll("[^0-9]", "").length() >= PHONE_DIGITS;
            case "CORREOELEC":
                return EMAIL.matcher(valor).matches();
            case "NUMERICO":
                return NUMBER.matcher(valor).matches();
            case "DNI":
                return DNI.matcher(valor).matches();
            case "FECHA":
                SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
                format.setLenient(false);
                try {
                    format.parse(valor);
                    return valor.length() == 10;
                } catch (ParseException e) {
                    return false;
                }
            default:
                return true;
        }
    }

    /** One block: a name, a weight (blocks are shown by ascending weight) and its fields. */
    public static final class Block {
        String nombre;
        int peso;
        List<Field> campos = new ArrayList<>();
    }

    /** One field; {@code valor} is never null ("" when empty). */
    public static final class Field {
        String id;
        String nombre;
        String valor;
        String tipo;
        boolean editable;

        public String getValor() {
            return valor;
        }
    }

    /** Every user's profile: userId → block key → block. */
    public static final class Profiles {
        private final Map<String, Map<String, Block>> byUser;

        private Profiles(Map<String, Map<String, Block>> byUser) {
            this.byUser = byUser;
        }

        static Profiles load(State state) {
            Type blocksType = new TypeToken<LinkedHashMap<String, Block>>() { }.getType();
            return new Profiles(state.<Map<String, Block>>readSeedByUser("perfil.json", blocksType));
        }

        /** The user's blocks by key (empty when the user has no profile data). */
        public synchronized Map<String, Block> blocksOf(String userId) {
            Map<String, Block> blocks = byUser.get(userId);
            return blocks == null ? new LinkedHashMap<String, Block>() : blocks;
        }

        /** The user's field with this id, or null. */
        public synchronized Field field(String userId, String id) {
            for (Block block : blocksOf(userId).values()) {
                for (Field field : block.campos) {
                    if (id.equals(field.id)) {
                        return field;
                    }
                }
            }
            return null;
        }
    }
}
