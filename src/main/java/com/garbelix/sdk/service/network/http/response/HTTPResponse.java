package com.garbelix.sdk.service.network.http.response;

import java.util.List;
import java.util.Map;

/**
 * A response: status code, headers and body (never null; empty when the server sent none).
 */
public class HTTPResponse {
    private final int code;
    private final Map<String, List<String>> headers;
    private final HTTPResponseBody body;

    public HTTPResponse(int code, Map<String, List<String>> headers, HTTPResponseBody body) {
        this.code = code;
        this.headers = headers;
        this.body = body;
    }

    public int getCode() {
        return code;
    }

    public Map<String, List<String>> getHeaders() {
        return headers;
    }

    public HTTPResponseBody getBody() {
        return body;
    }

    public boolean isSuccess() {
        return code >= 200 && code < 300;
    }
}
