/*
 * Wraps an OkHttp response body so each read of its source reports the running byte count to a
 * listener. Length and media type are passed straight through from the wrapped body.
 */
package org.dratalia.mobile.moodle_resources;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

public class ProgressResponseBody extends ResponseBody {

    private final ResponseBody body;
    private final ProgressListener listener;
    private BufferedSource bufferedSource;

    public ProgressResponseBody(ResponseBody body, ProgressListener listener) {
        this.body = body;
        this.listener = listener;
    }

    @Override
    public long contentLength() {
        return body.contentLength();
    }

    @Override
    public MediaType contentType() {
        return body.contentType();
    }

    @Override
    public BufferedSource source() {
        // Built once and cached, so every caller reads the same counting source and the total
        // keeps growing across reads.
        if (bufferedSource == null) {
            bufferedSource = Okio.buffer(wrapSource(body.source()));
        }
        return bufferedSource;
    }

    private Source wrapSource(Source source) {
        return new ForwardingSource(source) {

            long totalBytesRead = 0L;

            @Override
            public long read(Buffer sink, long byteCount) throws IOException {
                long bytesRead = super.read(sink, byteCount);
                // The end of the stream reads as -1, which must not lower the total. Reads of
                // 8192, then 100, then -1 report 8192, 8292 and 8292, the last with done true.
                totalBytesRead += bytesRead != -1 ? bytesRead : 0;
                // Runs on whichever thread reads the body, once per read.
                listener.update(totalBytesRead, body.contentLength(), bytesRead == -1);
                return bytesRead;
            }
        };
    }

    public interface ProgressListener {
        void update(long bytesRead, long contentLength, boolean done);
    }

}
