package com.garbelix.sdk.utils.modules;

import android.content.Context;

import com.garbelix.sdk.GPCConfiguration;

/**
 * An SDK module: ModulesManager hands each one its lifecycle calls.
 */
public interface Module {
    void onPreInit(Context context, GPCConfiguration configuration);

    void onInitFinish();

    void onAsyncInit();

    void onDestroy();

    void onGameIdChange(String previous, String current);

    void onUserIdChange(String previous, String current);

    void onSessionIdChange(String previous, String current);
}
