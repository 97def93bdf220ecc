/*
 * Fetches a user's real-name verification state for a game from the server and turns the JSON
 * reply into a GPCRealNameVerificationResult. requestState sends a GET with the SSO token, user id
 * and game id, and the reply then takes one of three routes. Transport errors are translated by
 * mapError, and a non-zero error.code in the body becomes error 290101. A zero code has its data
 * object mapped field by field. Any JSON problem is reported as 290104 wrapping code 301, and on
 * every error route the listener receives a null result.
 */
package realname.verification;

import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.error.utils.GPCExceptionUtils;
import com.garbelix.sdk.realname.bean.GPCRealNameVerificationResult;
import com.garbelix.sdk.realname.bean.GPCRealNameVerificationState;
import com.garbelix.sdk.realname.service.RealNameVerificationService;
import com.garbelix.sdk.realname.service.VerificationStateListener;
import com.garbelix.sdk.service.network.http.response.HTTPResponseLowerCaseHeaders;
import com.garbelix.sdk.service.request.general.GPCDefaultRequestHeaders;
import com.garbelix.sdk.service.request.general.ILegacyServiceClient;
import com.garbelix.sdk.utils.modules.ModulesManager;
import com.garbelix.util.LogUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class RemoteRealNameVerificationService implements RealNameVerificationService {

    private static final String TAG = "RealNameVerificationServiceAGImpl";
    /**
     * Taken from the module service factory when the instance is created and used for every
     * request.
     */
    public ILegacyServiceClient serviceClient = ModulesManager.serviceFactory().getService();

    /**
     * Maps a transport error's integer code onto this module's error codes and keeps an exception
     * with the original code as the underlying cause. A code that cannot be read as an integer
     * leaves intCode at 0 and falls to the default, so "abc" maps like any unknown code to 290102
     * with "10".
     */
    public GPCException mapError(GPCException err) {
        GPCException underlyingError = GPCException.exception(err.getCode());
        int intCode = 0;
        try {
            intCode = err.getCodeInteger();
        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
        }
        switch (intCode) {
            // 4000 and 6000 both become 290103 with "32"; for example 6000 is wrapped as 290103
            // with an underlying exception carrying code 6000.
            case 4000:
            case 6000:
                return GPCException.exception("290103", "32").underlyingException(underlyingError);
            // 5000 and 5001 share 290104 with "20", the same pair used below for unparsable
            // replies.
            case 5000:
            case 5001:
                return GPCException.exception("290104", "20").underlyingException(underlyingError);
            default:
                return GPCException.exception("290102", "10").underlyingException(underlyingError);
        }
    }

    @Override
    public void requestState(final String ssoToken, final String userId, final String gameId,
                            final VerificationStateListener listener) {

        final String path = "/ums/verify/client/get_state";

        HashMap<String, String> params = new HashMap<>();
        params.put("sso_token", ssoToken);
        params.put("user_id", userId);
        params.put("game_id", gameId);

        int timeout = 10 * 1000;
        GPCDefaultRequestHeaders headers = new GPCDefaultRequestHeaders();
        serviceClient.getRequest(path, params, timeout, headers, new ILegacyServiceClient.HeadersRequestListener() {

            @Override
            public void onHeadersRequestFinished(GPCException exception, HTTPResponseLowerCaseHeaders headers, String json) {
                // With no listener the reply is dropped without being parsed.
                if (listener != null) {
                    if (exception.isOccurred()) {
                        GPCException finalError = mapError(exception);
                        listener.onResult(finalError, null);
                    } else {
                        try {
                            JSONObject jsonObject = new JSONObject(json);
                            int errorCode = 0;
                            GPCRealNameVerificationResult verificationResult = new GPCRealNameVerificationResult();
                            // A body without an "error" object or an integer "code" throws
                            // JSONException and ends in the catch below.
                            JSONObject errorObject = jsonObject.getJSONObject("error");
                            errorCode = errorObject.getInt("code");
                            // Only code 0 means success, and the result object is filled only on
                            // this path.
                            if (0 == errorCode) {
                                JSONObject dataObj = jsonObject.getJSONObject("data");
                                int state = dataObj.getInt("state");
                                // Server states -2 to 2 map to exempted, unauthorized, submitted,
                                // authorized and denied; any other value, such as 3, becomes
                                // unknown rather than an error.
                                switch (state) {
                                    case -2:
                                        verificationResult.setState(GPCRealNameVerificationState.GPCRealNameVerificationExempted);
                                        break;
                                    case -1:
                                        verificationResult.setState(GPCRealNameVerificationState.GPCRealNameVerificationUnauthorized);
                                        break;
                                    case 0:
                                        verificationResult.setState(GPCRealNameVerificationState.GPCRealNameVerificationSumbitted);
                                        break;
                                    case 1:
                                        verificationResult.setState(GPCRealNameVerificationState.GPCRealNameVerificationAuthorized);
                                        break;
                                    case 2:
                                        verificationResult.setState(GPCRealNameVerificationState.GPCRealNameVerificationDenied);
                                        break;
                                    default:
                                        verificationResult.setState(GPCRealNameVerificationState.GPCRealNameVerificationUnknown);
                                        break;
                                }

                                // Minor is set only when is_adult is present: 0 marks a minor and
                                // any other integer, for example 1, an adult; when absent the
                                // field keeps the result class's default.
                                if (dataObj.has("is_adult")) {
                                    int is_adult = dataObj.getInt("is_adult");
                                    if (is_adult == 0) {
                                        verificationResult.setMinor(true);
                                    } else {
                                        verificationResult.setMinor(false);
                                    }
                                }
                                // isNull is true both for a missing key and for a JSON null, so
                                // these optional fields are skipped in either case and keep their
                                // defaults.
                                if (!dataObj.isNull("juveniles_level")) {
                                    verificationResult.setJuvenilesLevel(dataObj.getInt("juveniles_level"));
                                }
                                if (!dataObj.isNull("pi")) {
                                    verificationResult.setPi(dataObj.getString("pi"));
                                }
                                if (!dataObj.isNull("extra")) {
                                    JSONObject extObj = dataObj.getJSONObject("extra");
                                    if (!extObj.isNull("today_is_legal_holiday")) {
                                        int today_is_legal_holiday = extObj.getInt("today_is_legal_holiday");
                                        // Only 0 means not a holiday; any non-zero value counts as
                                        // a holiday.
                                        if (today_is_legal_holiday == 0) {
                                            verificationResult.setHoliday(false);
                                        } else {
                                            verificationResult.setHoliday(true);
                                        }
                                    }
                                }
                                // The cache block's duration and expires_at are copied as longs
                                // without being interpreted here.
                                if (!dataObj.isNull("cache")) {
                                    JSONObject cacheObj = dataObj.getJSONObject("cache");
                                    if (!cacheObj.isNull("duration")) {
                                        long duration = cacheObj.getLong("duration");
                                        verificationResult.setDuration(duration);
                                    }
                                    if (!cacheObj.isNull("expires_at")) {
                                        long expires_at = cacheObj.getLong("expires_at");
                                        verificationResult.setExpiresAt(expires_at);
                                    }

                                }


                                listener.onResult(GPCException.noneException(), verificationResult);
                            } else {
                                // A server-side error code becomes 290101 with "10", passing
                                // errorCode, for example 7, to GPCExceptionUtils.
                                GPCException error = GPCExceptionUtils.instantiatedException("290101", "10", errorCode);
                                listener.onResult(error, null);
                            }
                        } catch (JSONException e) {
                            LogUtils.e(TAG, "", e);
                            // Non-JSON bodies, missing required keys such as data or state, and
                            // wrongly typed values all end here; the listener gets 290104 with
                            // "20" wrapping code 301 and a null result.
                            GPCException parseError = GPCException.exception("301");
                            listener.onResult(GPCException.exception("290104", "20").underlyingException(parseError), null);
                        }
                    }
                }
            }
        });
    }
}
