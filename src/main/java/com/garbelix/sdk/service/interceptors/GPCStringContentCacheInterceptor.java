package com.garbelix.sdk.service.interceptors;

import com.garbelix.sdk.service.helper.HttpReponseCacher;
import com.garbelix.sdk.service.network.http.HTTPInterceptor;
import com.garbelix.sdk.service.network.http.request.HTTPRequest;
import com.garbelix.sdk.service.network.http.response.HTTPResponse;
import com.garbelix.sdk.utils.modules.ModulesManager;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the body of each successful response to a request that carries HEADERS in the HTTP
 * response cache, under the request's path with parameters, where HttpReponseCacher reads it.
 */
public class GPCStringContentCacheInterceptor implements HTTPInterceptor {
    public static final String CACHE_HEADER = "x-gpc-cache-string-content";
    /** The headers that ask for the response to be cached. */
    public static final Map<String, String> HEADERS;

    static {
        HashMap<String, String> headers = new HashMap<>();
        headers.put(CACHE_HEADER, "1");
        HEADERS = Collections.unmodifiableMap(headers);
    }

    @Override
    public void onRequest(HTTPRequest request) {
    }

    @Override
    public void onResponse(HTTPRequest request, HTTPResponse response) {
        if (response.getCode() == 200 && request.getHeaders().containsKey(CACHE_HEADER)) {
            new HttpReponseCacher(ModulesManager.cacheModule().createHttpResponsCache())
                    .writeResponseToCache(request.getPathWithParams(), response.getBody().getString());
        }
    }
}
