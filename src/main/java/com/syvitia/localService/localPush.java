/*
 * Schedules local notifications from a file whose lines hold an epoch-seconds time and a text
 * joined by '&'. pushBeg cancels earlier alarms, reads the file under m_lock and sets one wakeup
 * alarm per future entry, each delivering its text to AlarmReceiver. init must run first, or
 * clearPush throws, which pushBeg and pushClear catch and print.
 */
package com.syvitia.localService;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.util.Log;

import com.syvitia.android.clashoflords2it.CommonUtility;
import com.syvitia.android.clashoflords2it.col;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class localPush
{
	
	
	private static  String m_splitNotify="&";
	private static String m_sNotiFile="/mnt/sdcard/external-sd/col2notifyFileIt.txt";

	
	public static final String m_sTid="pusgstr";
	static col m_com;
	private static Object m_lock = new Object(); 
	// Request codes that clearPush cancels: 10, or the size of the largest list scheduled if larger.
	private static int m_iPushCount = 10;
	public static void init(col activity)
	{
		m_com=activity;
	}
	
	
	public static void pushClear()
	{
		try
		{
			clearPush();
		}catch(Exception ex){ex.printStackTrace();}
		
	}
	public static void pushBeg()
	{
	
		
		
		
		try
		{
			
			clearPush();
			
			
			
			
			ArrayList<PushData> push_array=getPushData();
			if(push_array==null||push_array.isEmpty())
			{
				return;
			}
			
			// The count never shrinks, so a later, shorter list still cancels every code a longer
			// one used.
			m_iPushCount=Math.max(m_iPushCount, push_array.size());
			long now_sec=new Date().getTime()/1000;
			
			for(int i=0;i<push_array.size();i++)
			{
				PushData push_tiem=push_array.get(i);
				
				String txt= "当前手机时间  "+Long.toString(now_sec)+
				 "当前队列时间 "+Long.toString(push_tiem.iPushTime)+"队列内容 "+push_tiem.sPushTxt;
				Log.v("MainStadyService",txt);
				
				// Example: a stored time of 1000 with now at 940 gives 60 seconds; zero or
				// negative means the time has passed and the entry is skipped.
				long time_sub=push_tiem.iPushTime-now_sec;
				
				if(time_sub<=0) {continue;}
				
				// The list index becomes the request code, and clearPush cancels codes 0 to
				// m_iPushCount - 1.
				push((int) time_sub,push_tiem.sPushTxt,i);
				
				
			}
		
			
			
		}catch(Exception ex){ex.printStackTrace();}
	}
	
	private static void push(int time_sec,String text,int id)
	{
		if(m_com==null)
		{
			return;
		}
		
		// Five extra seconds, so that 60-second entry fires about 65 seconds from now.
		time_sec+=5;
	
			Intent intent = new Intent(m_com.getApplicationContext(), AlarmReceiver.class);
			intent.putExtra(m_sTid, text);
		
		Calendar calendar = Calendar.getInstance();
        // The Calendar only adds seconds to boot-relative milliseconds; the sum suits
        // ELAPSED_REALTIME_WAKEUP, so changing the wall clock does not move the alarm.
        calendar.setTimeInMillis(SystemClock.elapsedRealtime());
        calendar.add(Calendar.SECOND, time_sec);
       
        
        AlarmManager mAlarmManager = (AlarmManager) m_com.getSystemService(Context.ALARM_SERVICE);
        
        // Pending intents match by request code and intent, not extras, so FLAG_UPDATE_CURRENT
        // makes a reused code carry the newest text.
        PendingIntent pintent = PendingIntent.getBroadcast(m_com.getApplicationContext(), id, intent, 
        		PendingIntent.FLAG_UPDATE_CURRENT);
        
        mAlarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,calendar.getTimeInMillis(), pintent);
        
        
        Log.v("MainStadyService","生成推送  time"+time_sec+" text:"+text+" id:"+id);
	
	}
	
	private static void clearPush()
	{
		Intent intent = new Intent(m_com.getApplicationContext(), AlarmReceiver.class);
		 AlarmManager mAlarmManager = (AlarmManager) m_com.getSystemService(Context.ALARM_SERVICE);
		 
		 // Because this intent matches push's, each code below m_iPushCount yields the pending
		 // intent push made, which is cancelled both as an alarm and as an intent.
		 for(int i=0;i<m_iPushCount;i++)
		 {
			 PendingIntent pintent = PendingIntent.getBroadcast(m_com.getApplicationContext(), i, intent, 
		        		PendingIntent.FLAG_UPDATE_CURRENT);
			 
			  mAlarmManager.cancel(pintent); 
			  pintent.cancel();
		 }
		 
	}
	
	private static ArrayList<PushData> getPushData()
	{
		
		
	  synchronized (m_lock) 
	  {   
		try
		{
		
	
			String aLineSplitFlag = System.getProperty("line.separator");
			String pushCon[]=CommonUtility.getFileBySplit(m_sNotiFile, aLineSplitFlag);
			if(pushCon==null)
			{
				return null;
			}
			
			ArrayList<PushData> pushTime_text= new ArrayList<PushData>();
			pushTime_text.clear();
			for(String data:pushCon)
			{
				// A line lacking '&' or with a non-numeric time throws, making the whole read
				// return null so nothing is scheduled; text after a second '&' is dropped.
				String spdata[]=data.split(m_splitNotify);
				PushData d= new PushData();
				d.iPushTime=Integer.parseInt(spdata[0]);
				d.sPushTxt=spdata[1];
				
				pushTime_text.add(d);
			}
			return pushTime_text;
		}catch(Exception ex){	ex.printStackTrace();}
	  }
		
		return null;
	}
}
