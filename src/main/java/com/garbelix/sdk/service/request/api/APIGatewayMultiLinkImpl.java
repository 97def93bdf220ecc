package com.garbelix.sdk.service.request.api;

import android.content.Context;

import com.garbelix.sdk.service.interceptors.GPCStringContentCacheInterceptor;
import com.garbelix.sdk.service.network.http.HTTPClient;
import com.garbelix.sdk.utils.common.GPCServiceURLBuilder;

/**
 * The API gateway service: relative paths go to the gateway's base URL, responses that ask for it
 * are cached, and a refused date makes the handler sync the server time.
 */
public class APIGatewayMultiLinkImpl extends BaseHTTPService {
    protected final Context context;
    protected final GPCServiceURLBuilder urlBuilder;
    protected final APIGatewayHTTPServiceCallback.Handler handler;
    protected final APIGatewayConfig config;

    public APIGatewayMultiLinkImpl(Context context, HTTPClient client, GPCServiceURLBuilder urlBuilder,
                                   APIGatewayHTTPServiceCallback.Handler handler, APIGatewayConfig config) {
        super(client);
        this.context = context;
        this.urlBuilder = urlBuilder;
        this.handler = handler;
        this.config = config;
        addHTTPInterceptor(new GPCStringContentCacheInterceptor());
    }

    @Override
    protected String resolveURL(String url) {
        return urlBuilder.build(url);
    }

    @Override
    protected HTTPServiceCallback wrapCallback(HTTPServiceCallback callback) {
        return new APIGatewayHTTPServiceCallback(callback, handler);
    }
}
