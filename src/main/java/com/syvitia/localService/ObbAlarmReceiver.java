package com.syvitia.localService;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * The downloader's alarm fires here (ObbDownloaderService names this class) and the download
 * service is started again.
 */
public class ObbAlarmReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		Log.v("ObbAlarmReceiver", "restart ObbDownloaderService");
		context.startService(new Intent(context, ObbDownloaderService.class));
	}
}
