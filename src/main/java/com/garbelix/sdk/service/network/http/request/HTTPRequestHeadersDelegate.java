package com.garbelix.sdk.service.network.http.request;

import java.util.HashMap;

/**
 * Adds its headers to each request it is handed with.
 */
public interface HTTPRequestHeadersDelegate {
    HashMap<String, String> getHeaders();
}
