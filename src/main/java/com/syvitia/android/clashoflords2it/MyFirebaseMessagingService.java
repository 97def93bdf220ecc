/*
 * Handles Firebase Cloud Messaging pushes by extending the GPC push service. It passes each
 * message to that service, then to the operations SDK so it can show a notification. The push
 * handler supplies the app name and icon and builds no notification itself.
 */
package com.syvitia.android.clashoflords2it;

import android.content.Context;
import android.util.Log;

import com.google.firebase.messaging.RemoteMessage;
import com.garbelix.operations.OperationsSDK;
import com.garbelix.operations.OperationsSDKNotificationConfig;
import com.garbelix.sdk.push.GPCFCMMessagingService;
import com.garbelix.sdk.push.GPCPushMessageHandler;

import java.util.Map;

public class MyFirebaseMessagingService extends GPCFCMMessagingService {
    public MyFirebaseMessagingService()
    {

    }

    private static final String TAG = "MyFirebaseMsgService";

    @Override
    public void onMessageReceived(RemoteMessage message) {
        Map<String, String> payload = message.getData();
        Log.v(TAG, "payload = " + payload);

        // The parent service sees the message first; the operations SDK is set up afterwards on
        // every message.
        super.onMessageReceived(message);
        // Stores the application context in a static field, so it is set even when a push arrives
        // with no activity running.
        payV2.ColContext = this.getApplicationContext();

        OperationsSDK.sharedInstance().setProxy(new TSHCompactDefaultProxy());

        OperationsSDKNotificationConfig  config = new  OperationsSDKNotificationConfig();
        config.setSmallIcon(R.drawable.icon);
        config.setLargeIcon(R.drawable.icon);
        OperationsSDK.sharedInstance().setNotificationsEnabledInGame(true);
        // In-game notifications are enabled just before the payload is handed over, with the app
        // icon as both small and large icon.
        OperationsSDK.sharedInstance().didReceiveRemoteNotifications(getApplication(), payload, config);

    }

    @Override
    public GPCPushMessageHandler getGPCPushMessageHandler() {
        return new GPCPushMessageHandler(getApplicationContext()) {

            @Override
            public String notificationTitle() {
                return MyFirebaseMessagingService.this.getApplicationContext().getString(R.string.app_name);
            }

            @Override
            public int notificationIcon() {
                return R.drawable.icon;
            }

            @Override
            public boolean generateNotification(Context context, String title, String message, String url, Class<?> messageClass) {
                Log.v("FCM Notify", title);
                return false;
            }

        };
    }
}
