/*
 * Bridges push token events to device registration. onTokenRefreshed checks for a logged-in user,
 * posts an in-app notification for FCM or ADM tokens, then calls registerDevice, which sends the
 * token and the previously stored reg id to the DeviceService. Registration and unregistration
 * results arrive through listener callbacks. Each callback broadcasts a state Intent and, on
 * success, writes or clears the stored push profile. The context given to the constructor is used
 * both for the broadcast and for reading the app version code.
 */
package app.push.device;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.garbelix.sdk.GPCConfigurationManager;
import com.garbelix.sdk.GPCIdsManager;
import com.garbelix.sdk.account.GPCSessionManager;
import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.notification.GPCNotification;
import com.garbelix.sdk.push.GPCPushNotificationProfile;
import com.garbelix.sdk.push.bean.PushType;
import com.garbelix.sdk.push.service.DeviceRegistrationListener;
import com.garbelix.sdk.push.service.DeviceService;
import com.garbelix.sdk.push.service.DeviceUnregistrationListener;
import com.garbelix.sdk.utils.factory.MiscFactory;
import com.garbelix.sdk.utils.modules.ModulesManager;
import com.garbelix.util.DeviceUtil;
import com.garbelix.util.LogUtils;

/**
 * device service
 */
public class MobileDeviceService {

    // push service state changed action
    public static final String ACTION_PUSH_SERVICE_STATE = "com.garbelix.sdk.push.PUSH_SERVICE_STATE_ACTION";
    // push service state
    public static final String EXTRA_PUSH_SERVICE_STATE = "com.garbelix.sdk.push.PUSH_SERVICE_STATE";

    private static final String TAG = "MobileDeviceService";

    /**
     * These fields are shared by the listener callbacks; broadcastState and saveNotificationInfos
     * each log a warning and return early if the field they use is null.
     */
    public Context context;
    public DeviceService deviceService;
    public GPCPushNotificationProfile pushNotificationProfile;

    /**
     * These codes are broadcast by unregisterDevice; registration broadcasts its own values
     * instead.
     */
    public static class PushResultCodes {
        public static final int SUCCEEDED = 2;
        public static final int FAILED = -2;
    }

    public MobileDeviceService(Context context) {
        this.context = context;
        this.deviceService = MiscFactory.getDeviceService();
        this.pushNotificationProfile = new GPCPushNotificationProfile(context);
    }

    /**
     * Does nothing unless a current session with a non-null user id exists, and returns before
     * registering if the notification center is missing.
     */
    public void onTokenRefreshed(String pushType, String regId) {
        if (GPCSessionManager.sharedInstance().currentSession() != null
                && GPCSessionManager.sharedInstance().currentSession().getUserId() != null) {
            LogUtils.d(TAG, "ADID:" + GPCIdsManager.sharedInstance().getADID());
            if (ModulesManager.notificationCenter() == null) {
                LogUtils.e(TAG, "notificationCenter is null!!!");
                return;
            }
            // Only FCM and ADM get a tag; for any other push type no notification is posted, but
            // registration still runs.
            String tag = "";
            if (PushType.FCM.toString().equals(pushType)) {
                tag = "fcm_token_refresh";
            } else if (PushType.ADM.toString().equals(pushType)) {
                tag = "adm_token_refresh";
            }
            if (!TextUtils.isEmpty(tag)) {
                GPCNotification notification = new GPCNotification(tag, regId);
                ModulesManager.notificationCenter().postNotification(notification);
            }
            registerDevice(pushType, regId, GPCIdsManager.sharedInstance().getADID(),
                    GPCSessionManager.sharedInstance().currentSession().getUserId(),
                    GPCConfigurationManager.sharedInstance().configuration().getGameId());
        }
    }

    public void registerDevice(String pushType, final String regId, final String adid,
                               final String userId, final String gameId) {

        LogUtils.i(TAG, "register:" + regId + "," + adid + "," + userId + "," + gameId);
        // The request uses the configured game id; the gameId argument is only passed to
        // saveNotificationInfos after success. The value after regId is the stored reg id, or
        // empty when it equals regId or is null.
        deviceService.registerDevice(ModulesManager.getContext(),
                GPCConfigurationManager.sharedInstance().configuration().getGameId(),
                pushType, regId, resolveChangedValue(regId, pushNotificationProfile
                        .currentRegId()), userId, adid, new DeviceRegistrationListener() {
            @Override
            public void onDeviceRegistrationFinished(GPCException e) {
                // registration reports 1 / -1
                if (e.isNone()) {
                    broadcastState(1);
                    saveNotificationInfos(userId, regId, gameId,
                            DeviceUtil.getAppVersionCode(context));
                } else {
                    broadcastState(-1);
                }
            }
        });
    }

    public void broadcastState(int state) {

        LogUtils.i(TAG, "notifyState:" + state);
        if (context == null) {
            LogUtils.w(TAG, "notifyState:context == null");
            return;
        }
        // Receivers filter on ACTION_PUSH_SERVICE_STATE and read the int from
        // EXTRA_PUSH_SERVICE_STATE.
        Intent intent = new Intent(ACTION_PUSH_SERVICE_STATE);
        intent.putExtra(EXTRA_PUSH_SERVICE_STATE, state);
        context.sendBroadcast(intent);
    }

    public void saveNotificationInfos(String userId, String regId, String gameId, int versionCode) {

        if (pushNotificationProfile == null) {
            LogUtils.w(TAG, "storePushNotificationInfos:pushNotificationProfile == null");
            return;
        }
        pushNotificationProfile.storePushNotificationInfos(userId, regId,
                gameId, versionCode);
    }

    /**
     * Returns the old value only when it differs from the new one, and never returns null. For
     * example, new "b" and old "a" gives "a"; new "a" and old "a" gives ""; new "a" and old null
     * gives "".
     */
    public String resolveChangedValue(String newValue, String oldValue) {

        boolean duplicate = TextUtils.equals(newValue, oldValue);
        String value = duplicate ? "" : oldValue;
        return value == null ? "" : value;
    }

    public void unregisterDevice(String regId) {

        deviceService.unregisterDevice(regId, new DeviceUnregistrationListener() {
            @Override
            public void onDeviceUnregistrationFinished(GPCException e) {
                if (e.isNone()) {
                    broadcastState(PushResultCodes.SUCCEEDED);
                    // Success clears the stored profile by writing empty strings and version code
                    // 0.
                    saveNotificationInfos("", "", "", 0);
                } else {
                    broadcastState(PushResultCodes.FAILED);
                }
            }
        });
    }
}
