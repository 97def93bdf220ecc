/*
 * Receives the install-referrer broadcast and hands the same context and intent to two SDK
 * receivers, in order.
 */
package com.syvitia.android.clashoflords2it;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.koocell.free4u.sdk.ReferrerReceiver;

import jp.naver.line.freecoins.sdk.LineFreeCoinsReceiver;

public class InstallReferrerReceriver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Forward the install referrer broadcast to the partner SDK receivers
        try {
            new LineFreeCoinsReceiver().onReceive(context, intent);
            // Both calls sit in one try block, so an exception from the first skips the second and
            // is only printed.
            new ReferrerReceiver().onReceive(context, intent);
            Log.v("InstallReferrerReceriver", "InstallReferrerReceriver do");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
