/*
 * Runs one cached GET request as a Runnable: the constructor captures the client and every request
 * argument, and run() hands them to the client's gateway through getSync, with a
 * CacheResponseCallback that holds this task.
 */
package com.garbelix.sdk.service.request.general;

import com.garbelix.sdk.service.network.http.request.HTTPRequestConfig;
import com.garbelix.sdk.service.network.http.request.HTTPRequestHeadersDelegate;

import java.util.HashMap;
import java.util.Map;

public class CacheRequestTask implements Runnable {
    public final String url;
    public final HashMap parameters;
    public final Map headers;
    public final HTTPRequestHeadersDelegate delegate;
    public final HTTPRequestConfig config;
    public final ILegacyServiceClient.GeneralCacheRequestListener listener;
    public final LegacyServiceClient client;

    public CacheRequestTask(
            final LegacyServiceClient client,
            final String url,
            final HashMap parameters,
            final Map headers,
            final HTTPRequestHeadersDelegate delegate,
            final HTTPRequestConfig config,
            final ILegacyServiceClient.GeneralCacheRequestListener listener) {

        this.client = client;
        this.url = url;
        this.parameters = parameters;
        this.headers = headers;
        this.delegate = delegate;
        this.config = config;
        this.listener = listener;
    }


    @Override
    public void run() {

        // The callback reads the listener and the client's cacher back from this task, so these
        // final fields are its only link to the caller.
        client.apiGateway.getSync(url, parameters, headers, delegate, config,new CacheResponseCallback(this));
    }
}
