// Part of the stand-in for the university's server (stubs/), used by tests and for local runs.
package stubserver;

/**
 * One server method. It answers a {@link Request} with either a JSON-able object (a Map or a
 * plain object, written with Gson) or a {@link RawAnswer} (status, content type and bytes).
 */
public interface Endpoint {

    /**
     * Computes the answer to one call.
     *
     * @param request the call: segment, method, form parameters and, for token-checked
     *                routes, the user owning the token
     * @return a Map/object serialised to JSON, or a {@link RawAnswer}
     * @throws Exception any failure becomes an HTTP 500 with an error JSON
     */
    Object handle(Request request) throws Exception;
}
