/*
 * Pairs a request with the Future obtained when it was handed to the worker threads; only the
 * request is exposed.
 */
package com.garbelix.sdk.service.network.http;

import com.garbelix.sdk.service.network.http.request.HTTPRequest;

import java.util.concurrent.Future;

/**
 * Handle of a request handed to the worker threads.
 */
public class HTTPCall {
    private final HTTPRequest request;
    private final Future<?> future;

    public HTTPCall(HTTPRequest request, Future<?> future) {
        this.request = request;
        this.future = future;
    }

    public HTTPRequest getRequest() {
        return request;
    }
}
