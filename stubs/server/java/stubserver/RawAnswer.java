// Part of the stand-in for the university's server (stubs/), used by tests and for local runs.
package stubserver;

/** A non-JSON answer: an HTTP status, a content type and a body (null = no body). */
public final class RawAnswer {

    public final int status;
    public final String contentType;
    public final byte[] body;

    public RawAnswer(int status, String contentType, byte[] body) {
        this.status = status;
        this.contentType = contentType;
        this.body = body;
    }

    /** An answer with only an HTTP status and no body. */
    public static RawAnswer status(int status) {
        return new RawAnswer(status, null, null);
    }

    /** An HTTP 200 answer carrying the given bytes. */
    public static RawAnswer bytes(String contentType, byte[] body) {
        return new RawAnswer(200, contentType, body);
    }
}
