/*
 * Handles the alarm broadcast scheduled by localPush: it reads the text under the extra key
 * localPush.m_sTid and posts it as notification id 1, or only logs when the text is missing or
 * empty.
 */
package com.syvitia.localService;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.syvitia.android.clashoflords2it.CommonUtility;

public class AlarmReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		String pushmsg = intent.getStringExtra(localPush.m_sTid);
		if(pushmsg != null && !pushmsg.isEmpty())
		{
			int id =1;
	        CommonUtility.putNotification(context.getApplicationContext(), id, pushmsg);
			Log.v("MainStadyService", "onReceive推送发送成功 ");
		}
		else
		{
			Log.v("MainStadyService", "AlarmReceiver 发送错误，推送数据为空");
		}
	}
}
