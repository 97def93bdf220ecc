package com.syvitia.android.clashoflords2it;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.syvitia.localService.localPush;

/**
 * The game's launcher Activity: it holds the engine's callback and starts the SDK, the local
 * notifications and the rewarded video ads.
 */
public class col extends Activity {

    public static col s_Instance = null;
    public static jniCallback m_jniCallback = null;

    public static Context getContext() {
        return s_Instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        s_Instance = this;
        m_jniCallback = new jniCallback();

        // SDK start (core): ModulesManager, MainStub.dispatchCreate/dispatchStartUp go here.

        localPush.init(this);
        GoogleAdmobMgr.initAdsVideo(this, m_jniCallback);
    }
}
