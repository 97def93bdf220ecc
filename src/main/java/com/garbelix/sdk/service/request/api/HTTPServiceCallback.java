package com.garbelix.sdk.service.request.api;

import com.garbelix.sdk.service.network.http.HTTPException;
import com.garbelix.sdk.service.network.http.request.HTTPRequest;
import com.garbelix.sdk.service.network.http.response.HTTPResponse;

/**
 * Gets the response of a request, whatever its status, or the error when none arrived.
 */
public interface HTTPServiceCallback {
    void onConnectionError(HTTPRequest request, HTTPException t);

    void onResponse(HTTPRequest request, HTTPResponse response);
}
