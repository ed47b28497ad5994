// Part of the stand-in for the university's server (stubs/), used by tests and for local runs.
package stubserver;

import java.io.IOException;
import java.io.OutputStream;

/**
 * A non-JSON answer: an HTTP status, a content type and a body (null = no body), or a body of a
 * known length that a {@link BodyWriter} writes in parts.
 */
public final class RawAnswer {

    /** Writes a body to the client as it goes (e.g. a file served in parts). */
    public interface BodyWriter {
        void write(OutputStream out) throws IOException;
    }

    public final int status;
    public final String contentType;
    public final byte[] body;
    /** Writes the body instead of {@link #body} when not null; {@link #length} bytes. */
    public final BodyWriter writer;
    public final long length;

    public RawAnswer(int status, String contentType, byte[] body) {
        this(status, contentType, body, null, body == null ? 0 : body.length);
    }

    private RawAnswer(int status, String contentType, byte[] body, BodyWriter writer, long length) {
        this.status = status;
        this.contentType = contentType;
        this.body = body;
        this.writer = writer;
        this.length = length;
    }

    /** An HTTP 200 answer of {@code length} bytes, written by the writer. */
    public static RawAnswer streamed(String contentType, long length, BodyWriter writer) {
        return new RawAnswer(200, contentType, null, writer, length);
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
