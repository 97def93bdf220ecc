package com.garbelix.sdk.account;

import android.text.TextUtils;

import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.utils.factory.MiscFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A signed-in user: the user id, the access key the backend gave for it and how the user signed in.
 */
public class GPCSession {
    private final String userId;
    private final String accesskey;
    private final String loginType;

    public GPCSession(String userId, String accesskey, String loginType) {
        this.userId = userId;
        this.accesskey = accesskey;
        this.loginType = loginType;
    }

    public String getUserId() {
        return userId;
    }

    public String getAccesskey() {
        return accesskey;
    }

    public String getLoginType() {
        return loginType;
    }

    /**
     * Valid once the backend has given both a user id and an access key.
     */
    public boolean isValid() {
        return !TextUtils.isEmpty(userId) && !TextUtils.isEmpty(accesskey);
    }

    /**
     * Asks the backend for a short-lived token that identifies this session to a web page; the tag
     * names the page's feature.
     */
    public void requestSSOTokenForWeb(String tag, GPCRequestSSOTokenForWebListener listener) {
        MiscFactory.getAccountService().requestSSOTokenForWeb(accesskey, tag, listener);
    }

    JSONObject toJson() throws JSONException {
        return new JSONObject().put("user_id", userId).put("access_key", accesskey).put("login_type", loginType);
    }

    /**
     * Reads the fields the backend and the local store both use.
     */
    public static GPCSession fromJson(JSONObject json) {
        return new GPCSession(json.optString("user_id"), json.optString("access_key"), json.optString("login_type"));
    }

    public interface GPCRequestSSOTokenForWebListener {
        void onComplete(GPCException exception, String token);
    }
}
