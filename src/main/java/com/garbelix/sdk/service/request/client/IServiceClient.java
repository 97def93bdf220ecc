package com.garbelix.sdk.service.request.client;

import java.util.Map;

/**
 * Requests to the API gateway whose answer is the envelope {"error":{"code":0},"data":...}.
 */
public interface IServiceClient {
    void get(String path, Map<String, String> params, Map<String, String> headers, ServiceClientResponseListener listener);

    void post(String path, Map<String, String> params, Map<String, String> headers, ServiceClientResponseListener listener);
}
