/*
 * Turns each account call into one gateway request, and its answer into one listener callback.
 * Every public method builds a string parameter map and picks GET or POST, a path and a four-digit
 * code prefix. It also passes a DataHandler that reads fields out of the answer's data object.
 * request wraps that handler in a ServiceClientResponseListener, so success, transport failure and
 * business error all end in onData. The handler gets either the data and a none exception, or a
 * built error and null data.
 */
package com.garbelix.sdk.account.service;

import com.garbelix.sdk.account.GPCSession;
import com.garbelix.sdk.account.bean.GPCThirdPartyAuthorizationProfile;
import com.garbelix.sdk.accountmanagementguideline.valueobject.GPCUserBindingProfile;
import com.garbelix.sdk.accountmanagementguideline.valueobject.GPCUserProfile;
import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.error.utils.GPCExceptionUtils;
import com.garbelix.sdk.service.request.client.IServiceClient;
import com.garbelix.sdk.service.request.client.ServiceClientResponseListener;
import com.garbelix.sdk.utils.modules.ModulesManager;
import com.garbelix.util.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * AccountService over the API gateway. Each call has its own code prefix: a transport failure
 * 3000/4000 gives prefix+"02", 5000/5001/6000 and an unreadable answer prefix+"03", any other
 * prefix+"01", all with "20"; a business error prefix+"04" with "10". The underlying code is the
 * failure's or the server's.
 */
public class AccountServiceAGImpl implements AccountService {
    private static final String TAG = "AccountServiceAGImpl";

    /**
     * Fetched from the module factory when the instance is built; every call of this class goes
     * through it.
     */
    private final IServiceClient serviceClient = ModulesManager.serviceFactory().getServiceClient();

    @Override
    public void checkThirdPartyAccount(GPCThirdPartyAuthorizationProfile profile, final CheckThirdPartyAccountListener listener) {
        // POST with prefix 1101, so a transport failure 3000 reaches the listener as 110102.
        request(true, "/account/third_party/check", profileParams(profile), "1101", new DataHandler() {
            @Override
            public void onData(GPCException exception, JSONObject data) throws JSONException {
                // On any failure data is null, so the handler must return before reading it.
                if (exception.isOccurred()) {
                    listener.onComplete(exception, false, null);
                    return;
                }
                // A missing or non-boolean has_bound throws JSONException, which request reports
                // as 110103 with underlying 5001.
                boolean hasBound = data.getBoolean("has_bound");
                // user_id is read only for a bound identity; an unbound one gives a null userId.
                listener.onComplete(exception, hasBound, hasBound ? data.getString("user_id") : null);
            }
        });
    }

    @Override
    public void loginByThirdPartyAccount(GPCThirdPartyAuthorizationProfile profile, String loginType, boolean create, final LoginListener listener) {
        HashMap<String, String> params = profileParams(profile);
        params.put("login_type", loginType);
        // create picks both path and prefix: 1103 for create-and-login, 1102 for plain login.
        String path = create ? "/account/third_party/create_and_login" : "/account/third_party/login";
        request(true, path, params, create ? "1103" : "1102", new DataHandler() {
            @Override
            public void onData(GPCException exception, JSONObject data) {
                // This handler declares no JSONException, so GPCSession.fromJson throws no checked
                // JSONException here; the session is built only on success.
                listener.onComplete(exception, exception.isOccurred() ? null : GPCSession.fromJson(data));
            }
        });
    }

    @Override
    public void loadUser(String accessKey, final LoadUserListener listener) {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_key", accessKey);
        // GET carrying only the access key, with prefix 1104.
        request(false, "/account/user/profile", params, "1104", new DataHandler() {
            @Override
            public void onData(GPCException exception, JSONObject data) throws JSONException {
                // fromJson throws on a missing user_id, login_type or binding_profiles, which
                // becomes 110403.
                listener.onComplete(exception, exception.isOccurred() ? null : GPCUserProfile.fromJson(data));
            }
        });
    }

    @Override
    public void bindToThirdPartyAccount(String accessKey, GPCThirdPartyAuthorizationProfile profile, final BindThirdPartyAccountListener listener) {
        HashMap<String, String> params = profileParams(profile);
        params.put("access_key", accessKey);
        request(true, "/account/third_party/bind", params, "1105", new DataHandler() {
            @Override
            public void onData(GPCException exception, JSONObject data) throws JSONException {
                if (exception.isOccurred()) {
                    listener.onComplete(exception, null, null);
                    return;
                }
                // A non-object binding_profile or a missing user_id throws, and the listener then
                // gets 110503 with nulls.
                GPCUserBindingProfile bindingProfile = GPCUserBindingProfile.fromJson(data.getJSONObject("binding_profile"));
                listener.onComplete(exception, data.getString("user_id"), bindingProfile);
            }
        });
    }

    @Override
    public void requestSSOTokenForWeb(String accessKey, String tag, final GPCSession.GPCRequestSSOTokenForWebListener listener) {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_key", accessKey);
        params.put("tag", tag);
        // GET with prefix 1106; an answer without a token string becomes 110603.
        request(false, "/account/sso_token/web", params, "1106", new DataHandler() {
            @Override
            public void onData(GPCException exception, JSONObject data) throws JSONException {
                listener.onComplete(exception, exception.isOccurred() ? null : data.getString("token"));
            }
        });
    }

    /**
     * Shared by the three third-party calls; profile must be non-null.
     */
    private static HashMap<String, String> profileParams(GPCThirdPartyAuthorizationProfile profile) {
        HashMap<String, String> params = new HashMap<>();
        params.put("platform", profile.getPlatform());
        params.put("token", profile.getToken());
        return params;
    }

    private interface DataHandler {
        /**
         * Called once: with none and the envelope's data, or with the error and null. A parse
         * failure thrown from the first call is reported by a second call with the error.
         */
        void onData(GPCException exception, JSONObject data) throws JSONException;
    }

    /**
     * codePrefix gets a two-digit suffix appended only on failure; handler receives the data
     * object, never the whole envelope.
     */
    private void request(boolean post, String path, HashMap<String, String> params, final String codePrefix, final DataHandler handler) {
        ServiceClientResponseListener responseListener = new ServiceClientResponseListener() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    // A null response, or one without a data object, is treated like malformed
                    // JSON and lands in the catch.
                    JSONObject data = response == null ? null : response.optJSONObject("data");
                    if (data == null) {
                        throw new JSONException("no data");
                    }
                    handler.onData(GPCException.noneException(), data);
                } catch (JSONException e) {
                    LogUtils.e(TAG, "unreadable answer", e);
                    // 5001 is also the underlying code here, so an unreadable answer and a
                    // transport failure 5001 both end as prefix+03 with 5001.
                    fail(GPCExceptionUtils.instantiatedException(codePrefix + "03", "20", 5001));
                }
            }

            @Override
            public void onFail(int failCode) {
                // Example with prefix 1102: failCode 4000 gives 110202, 6000 gives 110203, and
                // 1234 gives 110201.
                String suffix = failCode == 3000 || failCode == 4000 ? "02"
                        : failCode == 5000 || failCode == 5001 || failCode == 6000 ? "03" : "01";
                fail(GPCExceptionUtils.instantiatedException(codePrefix + suffix, "20", failCode));
            }

            @Override
            public void onBusinessError(int businessErrorCode, JSONObject response) {
                // The server's code is kept as the underlying code; the response body is not read.
                fail(GPCExceptionUtils.instantiatedException(codePrefix + "04", "10", businessErrorCode));
            }

            // Every failure route ends here, calling the handler with null data.
            private void fail(GPCException exception) {
                try {
                    handler.onData(exception, null);
                } catch (JSONException impossible) {
                    LogUtils.e(TAG, "error path read data", impossible);
                }
            }
        };
        if (post) {
            serviceClient.post(path, params, null, responseListener);
        } else {
            serviceClient.get(path, params, null, responseListener);
        }
    }
}
