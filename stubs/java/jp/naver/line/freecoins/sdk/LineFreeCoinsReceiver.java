// Stand-in for the LINE free-coins partner SDK's install-referrer receiver: it keeps the
// referrer it gets in its shared preferences "line_freecoins", key "referrer".
package jp.naver.line.freecoins.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class LineFreeCoinsReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        context.getSharedPreferences("line_freecoins", Context.MODE_PRIVATE).edit()
                .putString("referrer", intent.getStringExtra("referrer")).apply();
    }
}
