/*
 * An interceptor that copies the service factory's common API headers into each outgoing request;
 * it does nothing with responses.
 */
package com.garbelix.sdk.service.interceptors;

import com.garbelix.sdk.service.network.http.HTTPInterceptor;
import com.garbelix.sdk.service.network.http.request.HTTPRequest;
import com.garbelix.sdk.service.network.http.response.HTTPResponse;
import com.garbelix.sdk.utils.modules.ModulesManager;

/**
 * Adds the service factory module's common API request headers to each request.
 */
public class HTTPCommonRequestHeaderInterceptor implements HTTPInterceptor {

    @Override
    public void onRequest(HTTPRequest request) {
        // putAll replaces any header of the same name that the request already carried.
        request.addHeaders(ModulesManager.serviceFactory().getCommonApiRequestHeaders());
    }

    @Override
    public void onResponse(HTTPRequest request, HTTPResponse response) {
    }
}
