// Stand-in for the Play expansion-file downloader library's service (with its Play licensing
// check; neither Play nor its licence server can be had here). The licence check always refuses,
// so no expansion file is ever fetched: a start reports STATE_FAILED_UNLICENSED and stops.
package com.google.android.vending.expansion.downloader.impl;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public abstract class DownloaderService extends Service {
    public static final String TAG = "DownloaderService";
    public static final int STATE_FAILED_UNLICENSED = 15;

    public abstract String getPublicKey();

    public abstract byte[] getSALT();

    public abstract String getAlarmReceiverClassName();

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (!checkLicence(getPublicKey(), getSALT())) {
            Log.w(TAG, "download state " + STATE_FAILED_UNLICENSED + ": the licence check refused, no file is fetched");
            stopSelf(startId);
        }
        return START_NOT_STICKY;
    }

    /** The licence server stand-in: it refuses every key and salt. */
    private boolean checkLicence(String publicKey, byte[] salt) {
        return false;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
