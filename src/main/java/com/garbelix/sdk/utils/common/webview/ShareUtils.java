package com.garbelix.sdk.utils.common.webview;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

/**
 * Shares a text through the apps of the device.
 */
public class ShareUtils {

    /**
     * The image is shared as its URL, after the content.
     */
    public static void share(Context context, String title, String content, String imageURL) {
        String text = TextUtils.isEmpty(imageURL) ? content : content + "\n" + imageURL;
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        Intent chooser = Intent.createChooser(intent, title);
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }
}
