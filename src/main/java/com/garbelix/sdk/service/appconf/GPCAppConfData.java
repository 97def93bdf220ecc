package com.garbelix.sdk.service.appconf;

import android.content.Context;

import com.garbelix.sdk.bean.GPCAppConfig;

/**
 * A config as the app config service and its local storage keep it: the config, when it was kept
 * (milliseconds) and its type.
 */
public class GPCAppConfData extends GPCAppConfig {
    private static final long serialVersionUID = 1L;

    private final transient Context context;
    private long localTimestamp;
    private int configType;

    public GPCAppConfData(Context context) {
        this.context = context;
    }

    public long getLocalTimestamp() {
        return localTimestamp;
    }

    public void setLocalTimestamp(long localTimestamp) {
        this.localTimestamp = localTimestamp;
    }

    public int getConfigType() {
        return configType;
    }

    public void setConfigType(int configType) {
        this.configType = configType;
    }
}
