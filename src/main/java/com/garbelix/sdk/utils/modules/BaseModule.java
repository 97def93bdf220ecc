/*
 * Gives all seven Module hooks empty bodies, so a subclass overrides only the ones it needs.
 * ModulesManager calls its lifecycle hooks on every registered module, so any hook left alone just
 * returns.
 */
package com.garbelix.sdk.utils.modules;

import android.content.Context;

import com.garbelix.sdk.GPCConfiguration;

/**
 * A module that needs only some of the lifecycle calls.
 */
public abstract class BaseModule implements Module {
    @Override
    public void onPreInit(Context context, GPCConfiguration configuration) {
    }

    @Override
    public void onInitFinish() {
    }

    @Override
    public void onAsyncInit() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onGameIdChange(String previous, String current) {
    }

    @Override
    public void onUserIdChange(String previous, String current) {
    }

    @Override
    public void onSessionIdChange(String previous, String current) {
    }
}
