/*
 * Handles a broadcast that carries a push message id and a line value. When the line value
 * contains "2", it reports the message as opened to a fixed HTTP endpoint on a background thread.
 * In every case it then brings the app's main activity to the front.
 */
package com.syvitia.android.clashoflords2it;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

public class MyReceiver extends BroadcastReceiver {
    public MyReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String m_qid = intent.getStringExtra("m_qid");
        String m_line = null;
        if (null != m_qid)
            Log.v("MyReceiver", "the m_qid is " + m_qid);
        m_line = intent.getStringExtra("m_line");
        if (null != m_line){
            Log.v("MyReceiver", "the m_line is " + m_line);
        }
        // Only this branch contacts the server; the id is URI-encoded, and a null id is passed to
        // Uri.encode as is.
        if(null != m_line && m_line.contains("2")) {
            final String url = "http://push.example/api/set_msg_opened.php?qid=" + Uri.encode(m_qid) + "&q_status=" + 4;
            Log.v("MyReceiver", "onReceive url is " + url);
            // The request runs on its own thread so the network call does not block onReceive; its
            // result is only logged.
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    String strContent = NetTool.executeHttpGet(url);
                    Log.v("MyReceiver", "onReceive url result is " + strContent);
                }
            }.start();
        } else {
            Log.v("MyReceiver", "onReceive url is false");
        }

        //打开应用
        String packageName = context.getPackageName();
        // The activity class name is built from the package name plus ".col", so it depends on
        // that class staying in the root package.
        String mainAct = packageName + "." + "col";
        ComponentName componentName = new ComponentName(packageName, mainAct);
        Intent mainIntent = new
                Intent(Intent.ACTION_MAIN).setComponent(componentName);
        // NEW_TASK is needed because a receiver's context is not an activity, and Android rejects
        // such a start without this flag.
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(mainIntent);
    }
}
