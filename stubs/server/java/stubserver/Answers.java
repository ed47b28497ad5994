// Part of the stand-in for the university's server (stubs/), used by tests and for local runs.
package stubserver;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Error codes and builders for the JSON answers. Every JSON answer has {@code error}
 * (0 = OK) and, when {@code error != 0}, {@code msgError}. Errors travel with HTTP 200,
 * as the app reads them from the body.
 */
public final class Answers {

    /** No error. */
    public static final int OK = 0;
    /** Wrong user name or password. */
    public static final int ERROR_BAD_CREDENTIALS = 1;
    /** A required parameter is missing or malformed. */
    public static final int ERROR_BAD_PARAMS = 400;
    /** The {@code token} parameter is missing or was not issued (or was revoked). */
    public static final int ERROR_INVALID_TOKEN = 401;
    /** The caller may not do this (e.g. simulate another user without being an admin). */
    public static final int ERROR_FORBIDDEN = 403;
    /** The record asked for does not exist. */
    public static final int ERROR_NOT_FOUND = 404;
    /** The endpoint failed unexpectedly (sent with HTTP 500). */
    public static final int ERROR_INTERNAL = 500;

    public static final String MSG_BAD_CREDENTIALS = "Usuario o contraseña incorrectos";
    public static final String MSG_INVALID_TOKEN = "Sesión caducada o no válida";

    private Answers() {
    }

    /** A new {@code {"error":0}} map; endpoints put their fields into it. */
    public static Map<String, Object> ok() {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("error", OK);
        return answer;
    }

    /** {@code {"error":code,"msgError":message}}. */
    public static Map<String, Object> error(int code, String message) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("error", code);
        answer.put("msgError", message);
        return answer;
    }

    /** The answer to a call whose token is missing or not valid. */
    public static Map<String, Object> invalidToken() {
        return error(ERROR_INVALID_TOKEN, MSG_INVALID_TOKEN);
    }

    /** The answer to a call missing the named parameter. */
    public static Map<String, Object> missingParam(String name) {
        return error(ERROR_BAD_PARAMS, "Falta el parámetro " + name);
    }
}
