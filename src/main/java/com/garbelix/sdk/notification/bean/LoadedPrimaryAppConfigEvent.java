package com.garbelix.sdk.notification.bean;

import com.garbelix.sdk.bean.GPCEasternStandardTime;
import com.garbelix.sdk.bean.GPCPrimaryAppConfig;

/**
 * Posted as "primary_app_config_notification" when the primary config has loaded: the config, the
 * server time it came with and how long the request took (milliseconds).
 */
public class LoadedPrimaryAppConfigEvent {
    private final GPCPrimaryAppConfig primaryAppConfig;
    private final GPCEasternStandardTime time;
    private final long requestTime;

    public LoadedPrimaryAppConfigEvent(GPCPrimaryAppConfig primaryAppConfig, GPCEasternStandardTime time, long requestTime) {
        this.primaryAppConfig = primaryAppConfig;
        this.time = time;
        this.requestTime = requestTime;
    }

    public GPCPrimaryAppConfig getPrimaryAppConfig() {
        return primaryAppConfig;
    }

    public GPCEasternStandardTime getTime() {
        return time;
    }

    public long getRequestTime() {
        return requestTime;
    }
}
