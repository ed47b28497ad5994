// Part of the stand-in for the university's server (stubs/), used by tests and for local runs.
package stubserver;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The table of server methods: segment + method name → endpoint, with the token rule of each.
 */
public final class Routes {

    /** Path segment of the login service. */
    public static final String APR = "apr";
    /** Path segment of the module services. */
    public static final String SIGDROID = "sigdroid";

    /** How a route checks the {@code token} parameter. */
    public enum Access {
        /** No token needed; {@link Request#user()} is null. */
        OPEN,
        /** A valid token is needed; otherwise a JSON {@link Answers#invalidToken()} (HTTP 200). */
        TOKEN,
        /**
         * A valid token is needed; otherwise HTTP 401 with no body (for byte answers, which may
         * also be fetched with a GET, the token in the query string).
         */
        TOKEN_HTTP
    }

    /** One registered route. */
    public static final class Route {
        public final String segment;
        public final String method;
        public final Access access;
        public final Endpoint endpoint;

        Route(String segment, String method, Access access, Endpoint endpoint) {
            this.segment = segment;
            this.method = method;
            this.access = access;
            this.endpoint = endpoint;
        }
    }

    private final Map<String, Route> byMethod = new ConcurrentHashMap<>();

    /** Adds a route needing a valid token (JSON error otherwise). */
    public Routes add(String segment, String method, Endpoint endpoint) {
        return add(segment, method, Access.TOKEN, endpoint);
    }

    /** Adds a route with the given token rule. A method name can be registered only once. */
    public Routes add(String segment, String method, Access access, Endpoint endpoint) {
        Route route = new Route(segment, method, access, endpoint);
        if (byMethod.putIfAbsent(method, route) != null) {
            throw new IllegalStateException("Method registered twice: " + method);
        }
        return this;
    }

    /**
     * The route for a call, or null when the method is unknown or registered under the other
     * segment.
     */
    public Route find(String segment, String method) {
        Route route = byMethod.get(method);
        return route != null && route.segment.equals(segment) ? route : null;
    }
}
