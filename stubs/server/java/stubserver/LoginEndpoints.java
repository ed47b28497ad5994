// Part of the stand-in for the university's server (stubs/), used by tests and for local runs.
package stubserver;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

/**
 * The login service ({@code apr}: identification, token check, simulation, login notice, photo)
 * and the push-device registration ({@code sigdroid}).
 */
public final class LoginEndpoints implements EndpointGroup {

    public static final String LOGIN = "identificacion";
    public static final String VALIDATE = "validarToken";
    public static final String SIMULATE = "userSimulation";
    public static final String INFO_LOGIN = "obtenerMensajeInfoLogin";
    public static final String USER_PHOTO = "obtenerFotoUsuario";
    public static final String REGISTER_ID = "registrarIdPushExt";
    public static final String UNREGISTER_ID = "eliminarDispositivoExt";

    @Override
    public void register(Routes routes, State state) {
        routes.add(Routes.APR, LOGIN, Routes.Access.OPEN, this::identificacion)
                .add(Routes.APR, VALIDATE, this::validarToken)
                // The app logs out (drops its token) before a simulated login: no token needed.
                .add(Routes.APR, SIMULATE, Routes.Access.OPEN, this::userSimulation)
                .add(Routes.APR, INFO_LOGIN, Routes.Access.OPEN, this::infoLogin)
                .add(Routes.APR, USER_PHOTO, Routes.Access.TOKEN_HTTP, this::photo)
                .add(Routes.SIGDROID, REGISTER_ID, this::registerDevice)
                .add(Routes.SIGDROID, UNREGISTER_ID, this::unregisterDevice);
    }

    /** {@code usuario} + {@code password} → Identification with a new token. */
    private Object identificacion(Request req) {
        User user = req.state().authenticate(req.param("usuario"), req.param("password"));
        if (user == null) {
            return Answers.error(Answers.ERROR_BAD_CREDENTIALS, Answers.MSG_BAD_CREDENTIALS);
        }
        return identification(user, req.state().issueToken(user));
    }

    /** A valid token → the same Identification, with the same token. */
    private Object validarToken(Request req) {
        return identification(req.user(), req.token());
    }

    /**
     * An admin's {@code usuario} + {@code password} and {@code userIdToSimulate} → the simulated
     * user's Identification with a new token of that user.
     */
    private Object userSimulation(Request req) {
        State state = req.state();
        User admin = state.authenticate(req.param("usuario"), req.param("password"));
        if (admin == null) {
            return Answers.error(Answers.ERROR_BAD_CREDENTIALS, Answers.MSG_BAD_CREDENTIALS);
        }
        if (!admin.isAdmin()) {
            return Answers.error(Answers.ERROR_FORBIDDEN, "El usuario no tiene permiso para simular a otros usuarios");
        }
        String targetId = req.nonBlankParam("userIdToSimulate");
        if (targetId == null) {
            return Answers.missingParam("userIdToSimulate");
        }
        User target = state.userById(targetId);
        if (target == null) {
            target = state.userByUsuario(targetId);
        }
        if (target == null) {
            return Answers.error(Answers.ERROR_NOT_FOUND, "No existe el usuario " + targetId);
        }
        return identification(target, state.issueToken(target));
    }

    /** The login-screen notice and the server version. */
    private Object infoLogin(Request req) {
        Map<String, Object> answer = Answers.ok();
        answer.put("mensaje", req.state().infoLoginMessage());
        answer.put("serverVersion", req.state().serverVersion());
        return answer;
    }

    /** The token owner's JPEG photo; HTTP 404 if the user has none. */
    private Object photo(Request req) throws Exception {
        String photo = req.user().getPhoto();
        Path file = photo == null ? null : req.state().dataDir().resolve(photo);
        if (file == null || !Files.isRegularFile(file)) {
            return RawAnswer.status(404);
        }
        return RawAnswer.bytes("image/jpeg", Files.readAllBytes(file));
    }

    /** Stores {@code registrationID} among the token owner's push devices. */
    private Object registerDevice(Request req) {
        String id = req.nonBlankParam("registrationID");
        if (id == null) {
            return Answers.missingParam("registrationID");
        }
        req.state().addDevice(req.user().getUserId(), id);
        return Answers.ok();
    }

    /** Removes {@code registrationID} from the token owner's push devices (the token stays valid). */
    private Object unregisterDevice(Request req) {
        String id = req.nonBlankParam("registrationID");
        if (id == null) {
            return Answers.missingParam("registrationID");
        }
        req.state().removeDevice(req.user().getUserId(), id);
        return Answers.ok();
    }

    /**
     * The Identification JSON of a user: {@code error}, {@code fullname}, {@code token},
     * {@code userId}, {@code urlDefault} (always null, so absent), {@code minimalVersionData}
     * (only if the user has one) and {@code perfiles} with their {@code servicios}.
     */
    public static Map<String, Object> identification(User user, String token) {
        Map<String, Object> answer = Answers.ok();
        answer.put("fullname", user.getFullname());
        answer.put("token", token);
        answer.put("userId", user.getUserId());
        answer.put("urlDefault", null);
        if (user.getMinimalVersion() != null) {
            answer.put("minimalVersionData", user.getMinimalVersion());
        }
        answer.put("perfiles", user.getPerfiles());
        return answer;
    }
}
