/*
 * Streams a file as an application/octet-stream body. contentLength reports the file's size when
 * it is called. writeTo opens a fresh FileInputStream on each call, passes it to copy with the
 * running byte counts, and closes it afterwards.
 */
package com.garbelix.sdk.service.network.http.request;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class HTTPRequestFileBody extends HTTPRequestBody {
    private final File file;

    public HTTPRequestFileBody(File file) {
        super("application/octet-stream");
        this.file = file;
    }

    @Override
    public long contentLength() {
        return file.length();
    }

    @Override
    public long writeTo(OutputStream out, HTTPRequestWriteListener listener, long written, long total) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            return copy(in, out, listener, written, total);
        }
    }
}
