package com.garbelix.operations;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.TextUtils;

import java.util.Map;

/**
 * Stand-in for the maker's Operations SDK. Its own push messages carry "ops_id", "title" and
 * "body" and the game id "g_id"; one of them for the proxy's game is shown as a notification with
 * the configured icons. Any other payload is not its message and is ignored. The stand-in does not
 * follow the game's foreground state, so the in-game setting is only kept.
 */
public class OperationsSDK {

    public static final String CHANNEL_ID = "operations";

    private static final OperationsSDK INSTANCE = new OperationsSDK();

    private OperationsSDKCompatProxy proxy;
    private boolean notificationsEnabledInGame;

    public static OperationsSDK sharedInstance() {
        return INSTANCE;
    }

    public void setProxy(OperationsSDKCompatProxy proxy) {
        this.proxy = proxy;
    }

    public void setNotificationsEnabledInGame(boolean enabled) {
        this.notificationsEnabledInGame = enabled;
    }

    public void didReceiveRemoteNotifications(Application application, Map<String, String> payload, OperationsSDKNotificationConfig config) {
        String id = payload.get("ops_id");
        if (TextUtils.isEmpty(id) || proxy == null || !TextUtils.equals(proxy.getGameId(), payload.get("g_id"))) {
            return;
        }
        NotificationManager manager = (NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Operations", NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(application, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(application);
        }
        builder.setSmallIcon(config.getSmallIcon())
                .setLargeIcon(BitmapFactory.decodeResource(application.getResources(), config.getLargeIcon()))
                .setContentTitle(payload.get("title"))
                .setContentText(payload.get("body"))
                .setAutoCancel(true);
        manager.notify(CHANNEL_ID, id.hashCode(), builder.build());
    }
}
