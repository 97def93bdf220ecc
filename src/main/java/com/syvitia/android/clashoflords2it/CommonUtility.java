package com.syvitia.android.clashoflords2it;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class CommonUtility {

    private static final String CHANNEL_ID = "col_notify";

    /**
     * Posts the text as notification nId under the app's name; a later text with the same id
     * replaces it.
     */
    public static void putNotification(Context context, int nId, String strText) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        String strTitle = context.getString(R.string.app_name);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, strTitle, NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        builder.setSmallIcon(R.drawable.icon)
                .setContentTitle(strTitle)
                .setContentText(strText)
                .setAutoCancel(true);
        manager.notify(nId, builder.build());
    }

    /**
     * Returns the file's text split at strSplit, or null when the file cannot be read.
     */
    public static String[] getFileBySplit(String strPath, String strSplit) {
        try {
            String strContent = new String(Files.readAllBytes(new File(strPath).toPath()), StandardCharsets.UTF_8);
            return strContent.split(strSplit);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
