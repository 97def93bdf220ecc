package com.garbelix.util.backgroundcheck;

import android.content.Context;

import com.garbelix.sdk.utils.modules.ModulesManager;

/**
 * The application the SDK runs in.
 */
public class GPCBaseApplication {

    /**
     * The application context ModulesManager was initialised with.
     */
    public static Context getBaseApplication() {
        return ModulesManager.getContext();
    }
}
