/*
 * Lays out a multipart/form-data body from parts gathered by Build, each a nested body paired with
 * its header bytes at the same index. contentLength must predict exactly the bytes writeTo emits,
 * so the two have to change together. writeTo threads one running byte count through every part
 * and reports the final figure to the listener once, at the end.
 */
package com.garbelix.sdk.service.network.http.request;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * A multipart body: each part is "--boundary", its header lines, a blank line and its content,
 * and the body ends with "--boundary--".
 */
public class HTTPRequestMultipartBody extends HTTPRequestBody {
    private static final byte[] CRLF = "\r\n".getBytes(StandardCharsets.ISO_8859_1);
    private static final byte[] DASHES = "--".getBytes(StandardCharsets.ISO_8859_1);

    private final List<HTTPRequestBody> bodies;
    private final List<byte[]> partHeaders;
    private final byte[] boundary;

    private HTTPRequestMultipartBody(List<HTTPRequestBody> bodies, List<byte[]> partHeaders, byte[] boundary) {
        super("multipart/form-data;boundary=" + new String(boundary, StandardCharsets.ISO_8859_1));
        this.bodies = bodies;
        this.partHeaders = partHeaders;
        this.boundary = boundary;
    }

    @Override
    public long contentLength() {
        // Counts the closing "--boundary--" line, then for each part its opening line, its headers
        // and three CRLFs. With the default 14-byte boundary the closing line is 20 bytes and each
        // part is 22 bytes plus its headers and content, so one part with 40 header bytes and 5
        // content bytes gives 87.
        long length = DASHES.length * 2 + boundary.length + CRLF.length;
        for (int i = 0; i < bodies.size(); i++) {
            length += DASHES.length + boundary.length + CRLF.length + partHeaders.get(i).length + CRLF.length
                    + bodies.get(i).contentLength() + CRLF.length;
        }
        return length;
    }

    @Override
    public long writeTo(OutputStream out, HTTPRequestWriteListener listener, long written, long total) throws IOException {
        for (int i = 0; i < bodies.size(); i++) {
            written += write(out, DASHES, boundary, CRLF, partHeaders.get(i), CRLF);
            // The count keeps growing across parts instead of restarting, since each nested body
            // takes and returns the cumulative total.
            written = bodies.get(i).writeTo(out, listener, written, total);
            written += write(out, CRLF);
        }
        written += write(out, DASHES, boundary, DASHES, CRLF);
        if (listener != null) {
            listener.onProgress(written, total);
        }
        return written;
    }

    private static long write(OutputStream out, byte[]... pieces) throws IOException {
        long count = 0;
        for (byte[] piece : pieces) {
            out.write(piece);
            count += piece.length;
        }
        return count;
    }

    public static class Build {
        private final List<HTTPRequestBody> bodies = new ArrayList<>();
        private final List<byte[]> partHeaders = new ArrayList<>();
        private byte[] boundary = "-----gpc---sdk".getBytes(StandardCharsets.ISO_8859_1);

        /** Adds a part; each header line ("Content-Disposition: ...") is followed by CRLF. */
        public Build appendBody(HTTPRequestBody body, List<String> headers) {
            StringBuilder lines = new StringBuilder();
            for (String header : headers) {
                lines.append(header).append("\r\n");
            }
            // build() hands these same lists to the body, so a part appended afterwards also
            // changes the built body.
            bodies.add(body);
            partHeaders.add(lines.toString().getBytes(StandardCharsets.UTF_8));
            return this;
        }

        public Build boundary(byte[] boundary) {
            this.boundary = boundary;
            return this;
        }

        public HTTPRequestMultipartBody build() {
            return new HTTPRequestMultipartBody(bodies, partHeaders, boundary);
        }
    }
}
