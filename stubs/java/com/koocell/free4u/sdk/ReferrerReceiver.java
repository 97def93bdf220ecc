// Stand-in for the Free4U partner SDK's install-referrer receiver: it keeps the referrer it
// gets in its shared preferences "free4u", key "referrer".
package com.koocell.free4u.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ReferrerReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        context.getSharedPreferences("free4u", Context.MODE_PRIVATE).edit()
                .putString("referrer", intent.getStringExtra("referrer")).apply();
    }
}
