// Part of the stand-in for the university's server (stubs/), used by tests and for local runs.
package stubserver;

import java.util.Collections;
import java.util.Map;

/** One call as an endpoint sees it. */
public final class Request {

    private final String segment;
    private final String method;
    private final Map<String, String> params;
    private final User user;
    private final State state;
    private final String host;

    Request(String segment, String method, Map<String, String> params, User user, State state) {
        this(segment, method, params, user, state, null);
    }

    Request(String segment, String method, Map<String, String> params, User user, State state, String host) {
        this.host = host;
        this.segment = segment;
        this.method = method;
        this.params = Collections.unmodifiableMap(params);
        this.user = user;
        this.state = state;
    }

    /** The path segment ({@code apr} or {@code sigdroid}). */
    public String segment() {
        return segment;
    }

    /** The method name (last path element). */
    public String method() {
        return method;
    }

    /** All form parameters received (query string and body). */
    public Map<String, String> params() {
        return params;
    }

    /** One parameter, or null when absent. */
    public String param(String name) {
        return params.get(name);
    }

    /** One parameter, or null when absent or blank. */
    public String nonBlankParam(String name) {
        String value = params.get(name);
        return value == null || value.trim().isEmpty() ? null : value;
    }

    /**
     * The user owning the call's token. Never null on token-checked routes (the dispatcher
     * answered the error already); may be null on open routes.
     */
    public User user() {
        return user;
    }

    /** The token sent with the call, or null. */
    public String token() {
        return params.get("token");
    }

    /**
     * The server's url as the caller reached it ({@code Host} header), with a trailing slash;
     * {@code http://127.0.0.1:}{@value StubServer#DEFAULT_PORT}{@code /} when not known.
     */
    public String baseUrl() {
        return "http://" + (host != null ? host : "127.0.0.1:" + StubServer.DEFAULT_PORT) + "/";
    }

    /** The shared state. */
    public State state() {
        return state;
    }
}
