/*
 * Holds one request's parts. Parameters are copied into a TreeMap so they stay sorted by name, and
 * headers into a LinkedHashMap that keeps insertion order. The query string and the cache key are
 * rebuilt from these maps on each call.
 */
package com.garbelix.sdk.service.network.http.request;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * One request: method, URL, query parameters, headers, body and config.
 */
public class HTTPRequest {
    private final String method;
    private final String url;
    private final Map<String, String> parameters = new TreeMap<>();
    private final Map<String, String> headers = new LinkedHashMap<>();
    private final HTTPRequestBody body;
    private final HTTPRequestConfig config;
    private final HTTPRequestWriteListener writeListener;

    public HTTPRequest(String method, String url, Map<String, String> parameters, Map<String, String> headers,
                       HTTPRequestBody body, HTTPRequestConfig config, HTTPRequestWriteListener writeListener) {
        this.method = method;
        this.url = url;
        if (parameters != null) {
            this.parameters.putAll(parameters);
        }
        if (headers != null) {
            this.headers.putAll(headers);
        }
        this.body = body;
        // A null config becomes a default one, so getConfig never returns null.
        this.config = config == null ? new HTTPRequestConfig.Builder().build() : config;
        this.writeListener = writeListener;
    }

    public String getMethod() {
        return method;
    }

    /** The full URL with the query parameters. */
    public String getUrl() {
        String query = HTTPRequestStringBody.encode(parameters);
        if (query.isEmpty()) {
            return url;
        }
        return url + (url.contains("?") ? "&" : "?") + query;
    }

    /** The path and the query parameters (sorted by name): the key under which a response is cached. */
    public String getPathWithParams() {
        String withParams = getUrl();
        int scheme = withParams.indexOf("://");
        int path = scheme < 0 ? 0 : withParams.indexOf('/', scheme + 3);
        return path < 0 ? "/" : withParams.substring(path);
    }

    public Map<String, String> getParameters() {
        return parameters;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public void addHeaders(Map<String, String> more) {
        if (more != null) {
            headers.putAll(more);
        }
    }

    public HTTPRequestBody getBody() {
        return body;
    }

    public HTTPRequestConfig getConfig() {
        return config;
    }

    public HTTPRequestWriteListener getWriteListener() {
        return writeListener;
    }
}
