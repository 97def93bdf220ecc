package com.garbelix.sdk.service.request.client;

import org.json.JSONObject;

/**
 * Answer of an IServiceClient request: the whole envelope on success, the business error code
 * with the envelope, or a transport failure code (3000 timeout, 4000 no connection, 5000 no
 * envelope, 5001 unreadable JSON, 6000 HTTP status other than 200).
 */
public interface ServiceClientResponseListener {
    void onSuccess(JSONObject response);

    void onBusinessError(int businessErrorCode, JSONObject response);

    void onFail(int failCode);
}
