/*
 * Sends push-device requests through an ILegacyServiceClient: marking a message's state,
 * registering a device with its identity, locale, hardware and carrier details, and unregistering
 * it. Each method builds a string parameter map, posts it to a fixed path with default headers,
 * and hands the reply to a listener adapter. Marking parses the response body itself. Registration
 * and unregistration go through GeneralResponseHandler, which sorts a finished request by error
 * code, and the two callback subclasses turn each outcome into a single listener call.
 */
package app.push.device;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.garbelix.sdk.GPCConfigurationManager;
import com.garbelix.sdk.account.GPCSessionManager;
import com.garbelix.sdk.bean.GPCGeneralResponse;
import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.error.utils.GPCExceptionUtils;
import com.garbelix.sdk.push.service.DeviceRegistrationListener;
import com.garbelix.sdk.push.service.DeviceService;
import com.garbelix.sdk.push.service.DeviceUnregistrationListener;
import com.garbelix.sdk.push.service.MessageMarkingListener;
import com.garbelix.sdk.service.request.general.GPCDefaultRequestHeaders;
import com.garbelix.sdk.service.request.general.ILegacyServiceClient;
import com.garbelix.sdk.utils.modules.ModulesManager;
import com.garbelix.util.DeviceUtil;
import com.garbelix.util.LogUtils;

import java.util.HashMap;
import java.util.Locale;

public class DeviceServiceImpl implements DeviceService {

    private static final String TAG = "DeviceServiceAGImpl";

    /**
     * Resolved once per instance, when the instance is constructed, from the module service
     * factory; every request in this class is posted through it.
     */
    public ILegacyServiceClient serviceClient = ModulesManager.serviceFactory().getService();

    @Override
    public void markMessage(String messageId,
                            String state,
                            final MessageMarkingListener listener) {

        LogUtils.d(TAG, String.format("Mark state of message %s with %s", messageId, state));

        HashMap<String, String> params = new HashMap<>();
        params.put("qid", messageId);
        params.put("q_status", state);

        serviceClient.postRequest("/common/push/set_msg_opened",
                params,
                new GPCDefaultRequestHeaders(),
                markingResponseHandler(listener));
    }

    /**
     * Success is judged only from the parsed response body; the exception and status code passed
     * in are not read. A body that reports failure yields the code pair "211203"/"10" with the
     * server's error code. An exception while parsing or reading the response yields "211202"/"20"
     * with 301.
     */
    private ILegacyServiceClient.GeneralRequestListener markingResponseHandler(final MessageMarkingListener listener) {
        return new ILegacyServiceClient.GeneralRequestListener() {

            @Override
            public void onGeneralRequestFinished(GPCException exception, Integer statusCode, String responseString) {
                try {
                    LogUtils.d(TAG, "responseString: " + responseString);
                    GPCGeneralResponse response = GPCGeneralResponse.generator(responseString);

                    if (response.isSuccess()) {
                        listener.onMessageMarkingFinished(GPCException.noneException());
                    } else {
                        listener.onMessageMarkingFinished(GPCExceptionUtils.instantiatedException("211203",
                                "10", response.getError().getCode()));
                    }
                } catch (Exception e) {
                    // Keeps a parsing or reading failure from escaping the callback, so the
                    // listener still receives a result.
                    LogUtils.e("", "", e);
                    listener.onMessageMarkingFinished(GPCExceptionUtils.instantiatedException("211202",
                            "20", 301));
                }
            }
        };
    }

    /**
     * Combines the ids the caller supplies with device facts read at call time; userId is sent
     * both as user_id and as nickname.
     */
    @Override
    public void registerDevice(Context context,
                               String gameId, String deviceType, String registerId,
                               String oldRegisterId, String userId, String adId,
                               final DeviceRegistrationListener listener) {

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("d_type", deviceType);
        params.put("user_id", userId);
        LogUtils.d(TAG, "g_id value: " + gameId);
        params.put("g_id", gameId);
        LogUtils.d(TAG, "d_regid value: " + registerId);
        params.put("d_regid", registerId);
        LogUtils.d(TAG, "d_old_regid value: " + oldRegisterId);

        // d_old_regid is added only when an earlier registration id exists; a null or empty value
        // leaves the key out entirely.
        if (!TextUtils.isEmpty(oldRegisterId)) {
            params.put("d_old_regid", oldRegisterId);
        }
        LogUtils.d(TAG, "tz_timezone value: " + DeviceUtil.getTimeZoneOffset());
        params.put("tz_timezone", DeviceUtil.getTimeZoneOffset() + "");
        // Upper-casing with Locale.US keeps the result independent of the device's default locale,
        // for example of Turkish dotted-i case rules.
        LogUtils.d(TAG, "d_country value: " + DeviceUtil.getCountryCode(context).toUpperCase(Locale.US));
        params.put("d_country", DeviceUtil.getCountryCode(context).toUpperCase(Locale.US));
        LogUtils.d(TAG, "d_language: " + DeviceUtil.getLanguage(context).toUpperCase(Locale.US));
        params.put("d_language", DeviceUtil.getLanguage(context).toUpperCase(Locale.US));
        LogUtils.d(TAG, "userId value: " + userId);
        params.put("nickname", userId);
        LogUtils.d(TAG, "d_adid value:" + adId);
        params.put("d_adid", adId);
        LogUtils.d(TAG, "d_serial_id: " + DeviceUtil.getDeviceSerial());
        params.put("d_serial_id", DeviceUtil.getDeviceSerial());
        String model = Build.MODEL;
        LogUtils.d(TAG, "d_model: " + model);
        params.put("d_model", model);
        String manufacturer = Build.MANUFACTURER;
        LogUtils.d(TAG, "d_manufacturer: " + manufacturer);
        params.put("d_manufacturer", manufacturer);
        String version = Build.VERSION.RELEASE;
        LogUtils.d(TAG, "d_os_version: " + version);
        params.put("d_os_version", version);
        // Each carrier lookup falls back to an empty string if the call throws, including when no
        // telephony manager is returned, so the request is still sent.
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String operatorCode;
        try {
            operatorCode = telephonyManager.getSimOperator();
        } catch (Exception e) {
            LogUtils.e("", "", e);
            operatorCode = "";
        }
        LogUtils.d(TAG, "d_operator_code: " + operatorCode);
        params.put("d_operator_code", operatorCode);
        String operatorName;
        try {
            operatorName = telephonyManager.getNetworkOperatorName();
        } catch (Exception e) {
            LogUtils.e("", "", e);
            operatorName = "";
        }

        // d_push_disabled is the inverse of the notification setting: enabled sends "0" and
        // disabled sends "1".
        if (DeviceUtil.isNotificationEnabled(context)) {
            params.put("d_push_disabled", "0");
        } else {
            params.put("d_push_disabled", "1");
        }

        LogUtils.d(TAG, "d_operator_name: " + operatorName);
        params.put("d_operator_name", operatorName);

        serviceClient.postRequest("/common/push/register_device", params, new GPCDefaultRequestHeaders(), new DeviceRegistrationCallback(this, listener));
    }

    @Override
    public void unregisterDevice(String oldRegisterId, final DeviceUnregistrationListener listener) {
        // Unlike registration, the game id and user id here are read from the shared configuration
        // and the current session rather than passed in.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("g_id", GPCConfigurationManager.sharedInstance().configuration().getGameId());
        params.put("d_regid", oldRegisterId);
        params.put("user_id", GPCSessionManager.sharedInstance().currentSession().getUserId());

        serviceClient.postRequest("/common/push/unregister_device", params, new GPCDefaultRequestHeaders(), new DeviceUnregistrationCallback(this, listener));
    }

    /**
     * Each subclass must be built with an enclosing DeviceServiceImpl, and it receives exactly one
     * of the four abstract callbacks for each finished request.
     */
    public abstract class GeneralResponseHandler implements ILegacyServiceClient.GeneralRequestListener {

        @Override
        public void onGeneralRequestFinished(GPCException exception, Integer responseCode, String responseString) {
            // Only the exception decides the branch, and responseCode and responseString are not
            // examined, so a request that finishes without an exception counts as a success.
            if (exception.isOccurred()) {

                // Codes 5000 and 5001 go to onServerFailed, 4000 and 6000 go to onAuthFailed, and
                // any other code goes to onRequestFailed; for example, an exception with code 6000
                // ends in onAuthFailed.
                switch (exception.getCodeInteger()) {
                    case 5000:
                    case 5001:
                        onServerFailed(exception);
                        break;

                    case 4000:
                    case 6000:
                        onAuthFailed(exception);
                        break;

                    default:
                        onRequestFailed(exception);
                        break;
                }

            } else {
                onSuccess();
            }
        }

        public abstract void onServerFailed(GPCException underlyingException);

        public abstract void onRequestFailed(GPCException underlyingException);

        public abstract void onAuthFailed(GPCException underlyingException);

        public abstract void onSuccess();
    }
}
