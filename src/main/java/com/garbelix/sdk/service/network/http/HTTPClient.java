/*
 * Runs one request synchronously on the calling thread. execute loops over send, which opens a
 * connection, applies the config and headers, streams any body and reads the whole response into
 * memory. Only an IOException is retried; an HTTP error status is a normal response. After the
 * last allowed attempt the IOException is wrapped in an HTTPException.
 */
package com.garbelix.sdk.service.network.http;

import com.garbelix.sdk.service.network.http.request.HTTPRequest;
import com.garbelix.sdk.service.network.http.request.HTTPRequestBody;
import com.garbelix.sdk.service.network.http.request.HTTPRequestConfig;
import com.garbelix.sdk.service.network.http.response.HTTPResponse;
import com.garbelix.sdk.service.network.http.response.HTTPResponseBody;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Sends a request over HttpURLConnection and reads the whole response; retries a request that got
 * no response as its config's retry strategy says.
 */
public class HTTPClient {

    public HTTPResponse execute(HTTPRequest request) throws HTTPException {
        HTTPRetryStrategy strategy = request.getConfig().getRetryStrategy();
        // No strategy means no retries; the default strategy's one retry allows two attempts in
        // all, attempt 0 and attempt 1.
        int retries = strategy == null ? 0 : strategy.getMaxRetries();
        for (int attempt = 0; ; attempt++) {
            try {
                return send(request);
            } catch (IOException e) {
                // When strategy is null, retries is 0 and this throws on the first failure, so the
                // sleep below never reads a null strategy.
                if (attempt >= retries) {
                    throw new HTTPException(e);
                }
                try {
                    Thread.sleep(strategy.getDelayMillis());
                } catch (InterruptedException interrupted) {
                    // An interrupt ends retrying and reports the original I/O error.
                    throw new HTTPException(e);
                }
            }
        }
    }

    private HTTPResponse send(HTTPRequest request) throws IOException {
        HTTPRequestConfig config = request.getConfig();
        HTTPRequestBody body = request.getBody();
        HttpURLConnection connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
        try {
            connection.setRequestMethod(request.getMethod());
            connection.setConnectTimeout(config.getConnectTimeOut());
            connection.setReadTimeout(config.getReadTimeOut());
            connection.setDoInput(config.isDoInput());
            // Output is turned on whenever there is a body, whatever the config flag says.
            connection.setDoOutput(config.isDoOutput() || body != null);
            connection.setUseCaches(config.isUseCaches());
            for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            if (body != null) {
                if (body.getContentType() != null) {
                    connection.setRequestProperty("Content-Type", body.getContentType());
                }
                // Fixed-length mode sends exactly contentLength bytes, so the body must write
                // exactly that many.
                connection.setFixedLengthStreamingMode(body.contentLength());
                try (OutputStream out = connection.getOutputStream()) {
                    body.writeTo(out, request.getWriteListener());
                }
            }
            int code = connection.getResponseCode();
            // Status 400 and above reads the error stream, which can be null when there is no
            // body; that case gives an empty body.
            InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            if (in != null) {
                try {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        bytes.write(buffer, 0, n);
                    }
                } finally {
                    in.close();
                }
            }
            return new HTTPResponse(code, connection.getHeaderFields(),
                    new HTTPResponseBody(bytes.toByteArray(), connection.getContentType()));
        } finally {
            // Disconnects on every path, after the body has been fully buffered.
            connection.disconnect();
        }
    }
}
