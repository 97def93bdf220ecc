/*
 * Holds the response bytes and offers them as UTF-8 text or as a stream. The bytes are never null,
 * since a null array becomes an empty one.
 */
package com.garbelix.sdk.service.network.http.response;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * The body of a response, read whole when it arrived.
 */
public class HTTPResponseBody {
    private final byte[] bytes;
    private final String contentType;
    private InputStream stream;

    public HTTPResponseBody(byte[] bytes, String contentType) {
        this.bytes = bytes == null ? new byte[0] : bytes;
        this.contentType = contentType;
    }

    public String getString() {
        return new String(bytes, StandardCharsets.UTF_8);
    }

    public String getContentType() {
        return contentType;
    }

    public InputStream byteStream() {
        if (stream == null) {
            // The stream is made once and returned on every later call, so all readers share one
            // read position. closeStream acts only on a stream that was asked for.
            stream = new ByteArrayInputStream(bytes);
        }
        return stream;
    }

    public void closeStream() throws IOException {
        if (stream != null) {
            stream.close();
        }
    }
}
