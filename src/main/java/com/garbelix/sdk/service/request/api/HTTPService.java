package com.garbelix.sdk.service.request.api;

import com.garbelix.sdk.service.network.http.HTTPCall;
import com.garbelix.sdk.service.network.http.HTTPInterceptor;
import com.garbelix.sdk.service.network.http.request.HTTPRequestBody;
import com.garbelix.sdk.service.network.http.request.HTTPRequestConfig;
import com.garbelix.sdk.service.network.http.request.HTTPRequestHeadersDelegate;
import com.garbelix.sdk.service.network.http.request.HTTPRequestWriteListener;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends requests to a service. The asynchronous calls answer on the caller's Looper when it has
 * one (else on the worker thread); getSync answers on the calling thread.
 */
public interface HTTPService {
    HTTPCall get(String url, HashMap<String, String> parameters, Map<String, String> headers, HTTPRequestHeadersDelegate delegate,
                 HTTPRequestConfig config, HTTPServiceCallback callback);

    void getSync(String url, HashMap<String, String> parameters, Map<String, String> headers, HTTPRequestHeadersDelegate delegate,
                 HTTPRequestConfig config, HTTPServiceCallback callback);

    /** Sends the map as a url-encoded form. */
    HTTPCall post(String url, Map<String, String> headers, HashMap<String, String> bodyMap, HTTPRequestHeadersDelegate delegate,
                  HTTPRequestConfig config, HTTPServiceCallback callback);

    HTTPCall post(String url, Map<String, String> headers, HashMap<String, String> parameters, HTTPRequestBody body,
                  HTTPRequestHeadersDelegate delegate, HTTPRequestConfig config, HTTPServiceCallback callback);

    HTTPCall post(String url, Map<String, String> headers, HTTPRequestBody body, HTTPRequestHeadersDelegate delegate,
                  HTTPRequestConfig config, HTTPServiceCallback callback);

    /** Sends both header maps and reports the upload of the body to the write listener. */
    HTTPCall post(String url, Map<String, String> headers, HashMap<String, String> moreHeaders, HTTPRequestBody body,
                  HTTPRequestHeadersDelegate delegate, HTTPRequestWriteListener writeListener, HTTPRequestConfig config,
                  HTTPServiceCallback callback);

    void addHTTPInterceptor(HTTPInterceptor interceptor);
}
