package com.garbelix.sdk.service.request.api;

import com.garbelix.sdk.service.helper.GPCUserAgentGenerator;
import com.garbelix.sdk.service.network.http.request.HTTPRequest;
import com.garbelix.util.HttpParamsSigner;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;

/**
 * The headers of every API gateway request: the game's identity, the device, the (server) time
 * and a signature of them with the request path.
 */
public class APIGatewayDefaultHeadersBuilder implements BaseHTTPService.HeadersBuilder {

    /** The values the headers take from the rest of the SDK. */
    public interface CompatProxy {
        String getFamily();

        String getGuestDeviceId();

        /** Milliseconds. */
        long getServerTime();
    }

    private final APIGatewayConfig config;
    private final CompatProxy compatProxy;

    public APIGatewayDefaultHeadersBuilder(APIGatewayConfig config, CompatProxy compatProxy) {
        this.config = config;
        this.compatProxy = compatProxy;
    }

    @Override
    public Map<String, String> buildHeaders(HTTPRequest request) {
        Map<String, String> headers = new HashMap<>();
        headers.put("x-gpc-game-id", config == null ? "" : String.valueOf(config.getGameId()));
        headers.put("x-gpc-token", config == null ? "" : String.valueOf(config.getToken()));
        headers.put("x-gpc-family", String.valueOf(compatProxy.getFamily()));
        headers.put("x-gpc-udid", String.valueOf(compatProxy.getGuestDeviceId()));
        headers.put("x-gpc-timestamp", String.valueOf(compatProxy.getServerTime() / 1000));
        Map<String, String> signed = new HashMap<>(headers);
        signed.put("path", URI.create(request.getUrl()).getRawPath());
        headers.put("x-gpc-signature", new HttpParamsSigner().signByOrderAsc(signed));
        headers.put("User-Agent", new GPCUserAgentGenerator().generate());
        return headers;
    }
}
