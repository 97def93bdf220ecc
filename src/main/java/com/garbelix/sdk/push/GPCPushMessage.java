package com.garbelix.sdk.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.garbelix.sdk.R;
import com.garbelix.util.LogUtils;

import java.util.Map;

/**
 * A push message of the SDK's own backend: the data carries its id "qid" and its text "msg".
 * Messages of other senders (such as the Operations SDK) lack them and are not its target.
 */
public class GPCPushMessage {

    private static final String TAG = "GPCPushMessage";

    public static final String ACTION_MESSAGE_CENTER = "com.garbelix.sdk.push.MESSAGE_CENTER_ACTION";
    public static final String EXTRA_MESSAGE_ID = "qid";
    public static final String EXTRA_MESSAGE = "msg";

    private final String messageId;
    private final String msg;
    private boolean notificationsEnabledInGame;

    public GPCPushMessage(Map<String, String> data) {
        messageId = data.get(EXTRA_MESSAGE_ID);
        msg = data.get(EXTRA_MESSAGE);
    }

    public boolean isTargetSource() {
        return !TextUtils.isEmpty(messageId) && !TextUtils.isEmpty(msg);
    }

    public String getMessageId() {
        return messageId;
    }

    public String getMsg() {
        return msg;
    }

    public void setNotificationsEnabledInGame(boolean enabled) {
        this.notificationsEnabledInGame = enabled;
    }

    /**
     * The Activity that Android launches for this package, or null when there is none.
     */
    public Class<?> getLaunchActivity(Context context) {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch == null || launch.getComponent() == null) {
            return null;
        }
        try {
            return Class.forName(launch.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            LogUtils.e(TAG, "", e);
            return null;
        }
    }

    /**
     * Shows the message in the status bar; opening it launches the game with the message id. In
     * the foreground nothing is shown unless notifications in game are enabled, and a message the
     * game handles itself goes to the message center instead.
     */
    public void notify(Context context, boolean isCustomHandle, int icon, String title) {
        if (!notificationsEnabledInGame
                && GPCMessageMarker.APP_STATE_FOREGROUND.equals(GPCMessageMarker.getAPPState(context))) {
            LogUtils.d(TAG, "in game, no notification for " + messageId);
            return;
        }
        if (isCustomHandle) {
            sendToMessageCenter(context);
            return;
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = context.getString(R.string.gpc_push_channel_id);
            manager.createNotificationChannel(new NotificationChannel(channelId,
                    context.getString(R.string.gpc_push_channel_name), NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, channelId);
        } else {
            builder = new Notification.Builder(context);
        }
        builder.setSmallIcon(icon).setContentTitle(title).setContentText(msg).setAutoCancel(true);
        Class<?> launchActivity = getLaunchActivity(context);
        if (launchActivity != null) {
            Intent intent = new Intent(context, launchActivity)
                    .putExtra(EXTRA_MESSAGE_ID, messageId)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            builder.setContentIntent(PendingIntent.getActivity(context, messageId.hashCode(), intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        manager.notify(TAG, messageId.hashCode(), builder.build());
    }

    /**
     * Hands the message to the game's own message center as a broadcast inside the package.
     */
    public void sendToMessageCenter(Context context) {
        Intent intent = new Intent(ACTION_MESSAGE_CENTER)
                .setPackage(context.getPackageName())
                .putExtra(EXTRA_MESSAGE_ID, messageId)
                .putExtra(EXTRA_MESSAGE, msg);
        context.sendBroadcast(intent);
    }
}
