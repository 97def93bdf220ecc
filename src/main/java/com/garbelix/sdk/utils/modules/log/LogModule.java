/*
 * Turns each load of the primary app config into a request to upload VIP logs. onPreInit registers
 * one observer with the shared notification center and onDestroy removes it, so events are only
 * heard between those two calls. Each config event is checked, its meta data is parsed into
 * Profiling, and when the flow log is open the VIP ids are posted again through the same center.
 */
package com.garbelix.sdk.utils.modules.log;

import android.content.Context;

import com.garbelix.sdk.GPCConfiguration;
import com.garbelix.sdk.bean.GPCPrimaryAppConfig;
import com.garbelix.sdk.notification.GPCNotification;
import com.garbelix.sdk.notification.GPCNotificationCenter;
import com.garbelix.sdk.notification.bean.LoadedPrimaryAppConfigEvent;
import com.garbelix.sdk.utils.modules.BaseModule;
import com.garbelix.sdk.utils.modules.ModulesManager;
import com.garbelix.sdk.utils.modules.log.bean.FlowLog;
import com.garbelix.sdk.utils.modules.log.bean.Profiling;
import com.garbelix.util.LogUtils;

/**
 * Each time the primary config has loaded, reads its profiling settings from the meta data and,
 * while the flow log is open, posts "upload_vip_log" with its VIP user ids.
 */
public class LogModule extends BaseModule {
    private static final String TAG = "LogModule";

    /**
     * Held in a field so that onDestroy removes the same instance that onPreInit added.
     */
    private final GPCNotificationCenter.Observer observer = new GPCNotificationCenter.Observer() {
        @Override
        public void onNotification(GPCNotification notification) {
            // Notifications with no object, or with an object of another type, are dropped before
            // the cast.
            if (notification == null || !(notification.getObject() instanceof LoadedPrimaryAppConfigEvent)) {
                return;
            }
            GPCPrimaryAppConfig config = ((LoadedPrimaryAppConfigEvent) notification.getObject()).getPrimaryAppConfig();
            if (config == null) {
                LogUtils.e(TAG, "appConfig is null");
                return;
            }
            // The flow-log settings come from the config's meta data, not from a field of their
            // own.
            FlowLog flowLog = Profiling.parseFromJson(config.getMetaData()).getFlowLog();
            if (flowLog.isOpen()) {
                // The VIP id list is the new notification's object, so observers of
                // "upload_vip_log" read it from getObject().
                ModulesManager.notificationCenter().postNotification(new GPCNotification("upload_vip_log", flowLog.getVips()));
            }
        }
    };

    @Override
    public void onPreInit(Context context, GPCConfiguration configuration) {
        ModulesManager.notificationCenter().addObserver(GPCNotificationCenter.Notification.PRIMARY_APP_CONFIG_NOTIFICATION_NAME, observer);
    }

    @Override
    public void onDestroy() {
        // This must pair with the addObserver in onPreInit, by the same name and instance.
        ModulesManager.notificationCenter().removeObserver(GPCNotificationCenter.Notification.PRIMARY_APP_CONFIG_NOTIFICATION_NAME, observer);
    }
}
