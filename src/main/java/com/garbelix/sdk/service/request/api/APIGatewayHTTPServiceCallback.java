/*
 * Decorates a service callback. Connection errors pass straight through, and each response is
 * checked for status 401 before it reaches the wrapped callback.
 */
package com.garbelix.sdk.service.request.api;

import com.garbelix.sdk.service.network.http.HTTPException;
import com.garbelix.sdk.service.network.http.request.HTTPRequest;
import com.garbelix.sdk.service.network.http.response.HTTPResponse;

/**
 * Passes each outcome on; a gateway answer that refuses the request's date (status 401) first
 * tells the handler, which syncs the server time.
 */
public class APIGatewayHTTPServiceCallback implements HTTPServiceCallback {
    public static final int INVALID_DATE_STATUS = 401;

    public interface Handler {
        void onInvalidDate();
    }

    private final HTTPServiceCallback callback;
    private final Handler handler;

    public APIGatewayHTTPServiceCallback(HTTPServiceCallback callback, Handler handler) {
        this.callback = callback;
        this.handler = handler;
    }

    @Override
    public void onConnectionError(HTTPRequest request, HTTPException t) {
        if (callback != null) {
            callback.onConnectionError(request, t);
        }
    }

    @Override
    public void onResponse(HTTPRequest request, HTTPResponse response) {
        // Any 401 counts, whatever its cause. The handler runs before the wrapped callback and on
        // the same thread, so it has been told before the caller sees the answer. Either the
        // handler or the callback may be null.
        if (response.getCode() == INVALID_DATE_STATUS && handler != null) {
            handler.onInvalidDate();
        }
        if (callback != null) {
            callback.onResponse(request, response);
        }
    }
}
