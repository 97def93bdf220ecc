package com.garbelix.sdk.service.request.api;

import android.content.Context;

import com.garbelix.sdk.service.network.http.HTTPClient;
import com.garbelix.sdk.utils.common.GPCServiceURLBuilder;

/**
 * The API gateway service the "Refactor" factory methods build; it sends as APIGatewayMultiLinkImpl does.
 */
public class APIGatewayMultiLinkImplRefactor extends APIGatewayMultiLinkImpl {

    public APIGatewayMultiLinkImplRefactor(Context context, HTTPClient client, GPCServiceURLBuilder urlBuilder,
                                           APIGatewayHTTPServiceCallback.Handler handler, APIGatewayConfig config) {
        super(context, client, urlBuilder, handler, config);
    }
}
