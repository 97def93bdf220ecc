/*
 * Provides a base for push message handlers that decides how an incoming GPCPushMessage is shown.
 * handlePushMessage drops null or off-target messages, looks up the app state and the launch
 * activity, and offers them to generateNotification. When that returns false, the message builds
 * its own notification from the subclass's icon, title and flag hooks; otherwise it goes to the
 * message center. Either way, the message id is then reported to GPCMessageMarker.
 */
package app.push.device.internal.handler;

import android.content.Context;

import com.garbelix.sdk.push.GPCMessageMarker;
import com.garbelix.sdk.push.GPCPushMessage;
import com.garbelix.util.LogUtils;

public abstract class BaseMessageHandler {

    private static final String TAG = "BaseMessageHandler";

    public Context context;
    public int iconResId;

    public BaseMessageHandler(Context context, int resId) {
        this.context = context;
        iconResId = resId;
    }

    /**
     * iconResId defaults to 0 when no resource id is given.
     */
    public BaseMessageHandler(Context context) {
        this.context = context;
        iconResId = 0;
    }

    public abstract int notificationIcon();

    public abstract String notificationTitle();

    public boolean isCustomHandle() {
        return false;
    }

    public boolean areNotificationsEnabledInGame() {
        return false;
    }

    /**
     * Returns false by default, so handlePushMessage takes the pushMessage.notify path; an
     * override that returns true routes the message to sendToMessageCenter instead.
     */
    public boolean generateNotification(Context context,
                                        String message,
                                        String messageId,
                                        String appState,
                                        Class<?> launchActvitiyClass) {

        return false;
    }

    public void handlePushMessage(GPCPushMessage pushMessage) {
        if (pushMessage == null) {
            LogUtils.d(TAG, "pushMessage is null");
            return;
        }

        if (!pushMessage.isTargetSource()) {
            return;
        }

        String appState = GPCMessageMarker.APP_STATE_BACKGROUND; //default so the parameter is never null
        Class launchActvitiyClass = null;
        // If either lookup throws, the error is only logged: appState keeps its background default
        // or the value already read, and the launch class may stay null.
        try {
            appState = GPCMessageMarker.getAPPState(context);
            launchActvitiyClass = pushMessage.getLaunchActivity(context);
        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
        }

        if (!generateNotification(context, pushMessage.getMsg(), pushMessage.getMessageId(),
                appState, launchActvitiyClass)) {

            LogUtils.d(TAG, "generateNotification false");
            pushMessage.setNotificationsEnabledInGame(areNotificationsEnabledInGame());
            pushMessage.notify(context, isCustomHandle(), notificationIcon(), notificationTitle());

        } else {
            LogUtils.d(TAG, "sendToMessageCenter");
            pushMessage.sendToMessageCenter(context);
        }

        //callback push messageId to MessageMarker
        GPCMessageMarker.onMessage(context, pushMessage.getMessageId(), GPCMessageMarker.getAPPState(context));
    }
}
