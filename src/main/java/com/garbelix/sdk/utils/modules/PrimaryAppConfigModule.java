package com.garbelix.sdk.utils.modules;

import com.garbelix.sdk.service.GPCAppConfigService;

/**
 * Loads the primary app config when the SDK has started; its event reaches the modules that
 * observe "primary_app_config_notification" (server time, URL generator, VIP log upload).
 */
public class PrimaryAppConfigModule extends BaseModule {

    @Override
    public void onInitFinish() {
        new GPCAppConfigService().loadPrimaryConfig();
    }
}
