package com.garbelix.sdk.service.network.http.request;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A request body: its content type, its length and the bytes it writes.
 */
public abstract class HTTPRequestBody {
    private String contentType;

    protected HTTPRequestBody(String contentType) {
        this.contentType = contentType;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public abstract long contentLength();

    /**
     * Writes the body, counting from {@code written} bytes already sent of {@code total}; returns the count after it.
     */
    public abstract long writeTo(OutputStream out, HTTPRequestWriteListener listener, long written, long total) throws IOException;

    public long writeTo(OutputStream out, HTTPRequestWriteListener listener) throws IOException {
        if (listener != null) {
            listener.onStart();
        }
        return writeTo(out, listener, 0, contentLength());
    }

    protected static long copy(InputStream in, OutputStream out, HTTPRequestWriteListener listener, long written, long total) throws IOException {
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
            written += n;
            if (listener != null) {
                listener.onProgress(written, total);
            }
        }
        return written;
    }
}
