package com.garbelix.sdk.service.request.general;

import com.garbelix.sdk.service.helper.GPCUserAgentGenerator;
import com.garbelix.sdk.service.network.http.request.HTTPRequestHeadersDelegate;

import java.util.HashMap;

/**
 * The headers every SDK request carries by default: the SDK's user agent.
 */
public class GPCDefaultRequestHeaders implements HTTPRequestHeadersDelegate {

    @Override
    public HashMap<String, String> getHeaders() {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("User-Agent", new GPCUserAgentGenerator().generate());
        return headers;
    }
}
