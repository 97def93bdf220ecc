/*
 * Turns IServiceClient calls into HTTPService calls and maps each outcome to one listener method
 * through EnvelopeCallback. onResponse checks in a fixed order: HTTP status 200, then parseable
 * JSON, then an "error" object with a "code", then whether that code is zero.
 */
package com.garbelix.sdk.service.request.client;

import com.garbelix.sdk.service.network.http.HTTPException;
import com.garbelix.sdk.service.network.http.request.HTTPRequest;
import com.garbelix.sdk.service.network.http.request.HTTPRequestConfig;
import com.garbelix.sdk.service.network.http.response.HTTPResponse;
import com.garbelix.sdk.service.request.api.HTTPService;
import com.garbelix.sdk.service.request.api.HTTPServiceCallback;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * IServiceClient over an HTTPService: reads the envelope and sorts the outcome for the listener.
 */
public class SimpleServiceClient implements IServiceClient {
    public static final int FAIL_TIMEOUT = 3000;
    public static final int FAIL_CONNECTION = 4000;
    public static final int FAIL_NO_ENVELOPE = 5000;
    public static final int FAIL_JSON = 5001;
    public static final int FAIL_HTTP_STATUS = 6000;

    private final HTTPService service;

    public SimpleServiceClient(HTTPService service) {
        this.service = service;
    }

    @Override
    public void get(String path, Map<String, String> params, Map<String, String> headers, ServiceClientResponseListener listener) {
        // HTTPService takes a HashMap, so params are copied; null stays null.
        service.get(path, params == null ? null : new HashMap<>(params), headers, null, new HTTPRequestConfig.Builder().build(), new EnvelopeCallback(listener));
    }

    @Override
    public void post(String path, Map<String, String> params, Map<String, String> headers, ServiceClientResponseListener listener) {
        HTTPRequestConfig config = new HTTPRequestConfig.Builder().doOutput(true).build();
        // Null params become an empty map, which encodes to an empty form body.
        service.post(path, headers, params == null ? new HashMap<String, String>() : new HashMap<>(params), null, config, new EnvelopeCallback(listener));
    }

    private static class EnvelopeCallback implements HTTPServiceCallback {
        private final ServiceClientResponseListener listener;

        EnvelopeCallback(ServiceClientResponseListener listener) {
            this.listener = listener;
        }

        @Override
        public void onConnectionError(HTTPRequest request, HTTPException t) {
            if (listener != null) {
                // Only HTTPException.TIMEOUT maps to 3000; every other error code maps to 4000.
                listener.onFail(t.getError().getCode() == HTTPException.TIMEOUT ? FAIL_TIMEOUT : FAIL_CONNECTION);
            }
        }

        @Override
        public void onResponse(HTTPRequest request, HTTPResponse response) {
            // With a null listener the request still runs, and its outcome is dropped.
            if (listener == null) {
                return;
            }
            // Exactly 200 is required. A 201 or 204 fails with 6000 even though
            // HTTPResponse.isSuccess would accept it.
            if (response.getCode() != 200) {
                listener.onFail(FAIL_HTTP_STATUS);
                return;
            }
            JSONObject json;
            try {
                // An empty body or a top-level JSON array throws here and gives 5001.
                json = new JSONObject(response.getBody().getString());
            } catch (JSONException e) {
                listener.onFail(FAIL_JSON);
                return;
            }
            JSONObject error = json.optJSONObject("error");
            if (error == null || !error.has("code")) {
                listener.onFail(FAIL_NO_ENVELOPE);
                return;
            }
            // optInt also reads a numeric string, so "code":"0" succeeds. A code it cannot read as
            // a number becomes -1 and goes to onBusinessError. For example,
            // {"error":{"code":1002},"data":{}} calls onBusinessError(1002, json) with the whole
            // object.
            int code = error.optInt("code", -1);
            if (code == 0) {
                listener.onSuccess(json);
            } else {
                listener.onBusinessError(code, json);
            }
        }
    }
}
