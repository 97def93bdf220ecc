package com.garbelix.sdk.service.network.http;

import com.garbelix.sdk.service.network.http.request.HTTPRequest;
import com.garbelix.sdk.service.network.http.response.HTTPResponse;

/**
 * Sees every request before it is sent and every response before the callback gets it.
 */
public interface HTTPInterceptor {
    void onRequest(HTTPRequest request);

    void onResponse(HTTPRequest request, HTTPResponse response);
}
