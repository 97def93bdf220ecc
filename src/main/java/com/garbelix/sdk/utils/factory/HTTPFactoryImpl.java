/*
 * Default IHTTPFactory: every createHTTPClient call constructs a new HTTPClient, with none cached
 * or shared.
 */
package com.garbelix.sdk.utils.factory;

import com.garbelix.sdk.service.network.http.HTTPClient;

public class HTTPFactoryImpl implements IHTTPFactory {

    @Override
    public HTTPClient createHTTPClient() {
        return new HTTPClient();
    }
}
