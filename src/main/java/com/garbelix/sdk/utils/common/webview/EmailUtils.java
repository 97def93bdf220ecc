package com.garbelix.sdk.utils.common.webview;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Writes a mail through the apps of the device.
 */
public class EmailUtils {

    /**
     * Lets the user choose among all the apps that send mail, with the address, subject and text
     * filled in.
     */
    public static void sendEmailWithAllApps(Context context, String title, String to, String content) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + to));
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, content);
        Intent chooser = Intent.createChooser(intent, title);
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }
}
