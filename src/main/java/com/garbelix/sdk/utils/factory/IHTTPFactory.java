package com.garbelix.sdk.utils.factory;

import com.garbelix.sdk.service.network.http.HTTPClient;

/**
 * Builds the HTTP clients the services send through; Factory.httpFactory() hands out the one in use.
 */
public interface IHTTPFactory {
    HTTPClient createHTTPClient();
}
