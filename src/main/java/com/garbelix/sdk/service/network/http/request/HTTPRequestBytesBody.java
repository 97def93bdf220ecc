/*
 * A body of raw bytes typed application/octet-stream; a null array counts as empty, so its length
 * is 0 and nothing is written.
 */
package com.garbelix.sdk.service.network.http.request;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;

public class HTTPRequestBytesBody extends HTTPRequestBody {
    private final byte[] bytes;

    public HTTPRequestBytesBody(byte[] bytes) {
        super("application/octet-stream");
        this.bytes = bytes == null ? new byte[0] : bytes;
    }

    @Override
    public long contentLength() {
        return bytes.length;
    }

    @Override
    public long writeTo(OutputStream out, HTTPRequestWriteListener listener, long written, long total) throws IOException {
        // Reuses copy, so progress is reported after each chunk of up to 8192 bytes.
        return copy(new ByteArrayInputStream(bytes), out, listener, written, total);
    }
}
