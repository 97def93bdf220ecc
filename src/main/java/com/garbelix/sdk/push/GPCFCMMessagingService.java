/*
 * A game subclasses this service and supplies the handler that each message goes to. Message data
 * is wrapped in a GPCPushMessage before being handed on. On a token refresh, the current user, the
 * configured game and the token go through a shared throttle before the device service is told of
 * the new token.
 */
package com.garbelix.sdk.push;

import com.garbelix.sdk.GPCConfigurationManager;
import com.garbelix.sdk.account.GPCSession;
import com.garbelix.sdk.account.GPCSessionManager;
import com.garbelix.sdk.push.bean.PushType;
import com.garbelix.sdk.utils.factory.MiscFactory;
import com.garbelix.util.LogUtils;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import app.push.device.internal.handler.RequestThrottle;

/**
 * FCM entry of the SDK: a message goes to the game's handler, a new token registers the device
 * (the same game, user and token at most once within the throttle's window).
 */
public abstract class GPCFCMMessagingService extends FirebaseMessagingService {

    private static final String TAG = "GPCFCMMessagingService";

    /**
     * Static, so one throttle is shared by every instance of the service within the process. It is
     * created lazily on the first token.
     */
    private static RequestThrottle requestThrottle;

    public abstract GPCPushMessageHandler getGPCPushMessageHandler();

    @Override
    public void onMessageReceived(RemoteMessage message) {
        getGPCPushMessageHandler().handlePushMessage(new GPCPushMessage(message.getData()));
    }

    @Override
    public void onNewToken(String token) {
        GPCSession session = GPCSessionManager.sharedInstance().currentSession();
        // Before login there is no session, so the user id passed to the throttle is null.
        String userId = session == null ? null : session.getUserId();
        String gameId = GPCConfigurationManager.sharedInstance().configuration().getGameId();
        // The class lock makes the lazy creation and the throttle check happen as one step.
        // Without it, two token callbacks at once could each build a throttle.
        synchronized (GPCFCMMessagingService.class) {
            if (requestThrottle == null) {
                requestThrottle = new RequestThrottle(getApplicationContext());
            }
            if (!requestThrottle.shouldRequest(gameId, userId, token)) {
                LogUtils.d(TAG, "token refresh throttled");
                return;
            }
        }
        // Runs outside the lock. PushType.FCM.toString() gives the enum name "FCM" as the device
        // type.
        MiscFactory.getMobileDeviceService(getApplicationContext()).onTokenRefreshed(PushType.FCM.toString(), token);
    }
}
