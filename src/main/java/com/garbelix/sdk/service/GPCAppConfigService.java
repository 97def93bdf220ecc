/*
 * Fetches a config by name with a GET to PATH and builds a GPCAppConfData from the response's
 * data.config. It stamps that config with its type and the device time and saves it locally, then
 * passes it on with the server time. When the request or the build fails, the copy saved for that
 * name and type is offered instead, with the device's current time. loadPrimaryConfig wraps this
 * for the primary config and broadcasts a GPCPrimaryAppConfig copy through the notification
 * center. loadConfig hands the outcome to the caller's listener.
 */
package com.garbelix.sdk.service;

import android.os.SystemClock;

import com.garbelix.sdk.bean.GPCAppConfig;
import com.garbelix.sdk.bean.GPCAppConfigBackup;
import com.garbelix.sdk.bean.GPCEasternStandardTime;
import com.garbelix.sdk.bean.GPCPrimaryAppConfig;
import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.notification.GPCNotification;
import com.garbelix.sdk.notification.GPCNotificationCenter;
import com.garbelix.sdk.notification.bean.LoadedPrimaryAppConfigEvent;
import com.garbelix.sdk.service.appconf.GPCAppConfData;
import com.garbelix.sdk.service.request.client.ServiceClientResponseListener;
import com.garbelix.sdk.utils.common.config.AppConfDataGenerator;
import com.garbelix.sdk.utils.common.config.AppConfigStorage;
import com.garbelix.sdk.utils.modules.ModulesManager;
import com.garbelix.util.LogUtils;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * Loads named config documents from the app config service with the server time, and keeps a local
 * backup of each that answers when the service cannot.
 */
public class GPCAppConfigService {
    private static final String TAG = "GPCAppConfigService";
    public static final String PATH = "/appconf/config";
    public static final String PRIMARY_CONFIG_NAME = "primary";
    public static final int CONFIG_TYPE_NORMAL = 0;
    public static final int CONFIG_TYPE_PRIMARY = 1;

    public interface AppConfigListener {
        void onAppConfigLoadFinished(GPCAppConfig appConfig, GPCEasternStandardTime serverTime);

        /** The backup is null when none is kept; currentTime is the device's time. */
        void onAppConfigLoadFailed(GPCAppConfigBackup appConfigBackup, GPCEasternStandardTime currentTime, GPCException exception);
    }

    /**
     * Normal configs go only to the caller's listener; nothing is broadcast.
     */
    public void loadConfig(String name, AppConfigListener listener) {
        load(name, CONFIG_TYPE_NORMAL, listener);
    }

    /**
     * Loads the primary config and posts "primary_app_config_notification" with a
     * LoadedPrimaryAppConfigEvent: the loaded config with the server time, or the backup (local).
     */
    public void loadPrimaryConfig() {
        // Elapsed realtime is monotonic, so a wall-clock change during the load cannot skew the
        // reported duration.
        final long started = SystemClock.elapsedRealtime();
        load(PRIMARY_CONFIG_NAME, CONFIG_TYPE_PRIMARY, new AppConfigListener() {
            @Override
            public void onAppConfigLoadFinished(GPCAppConfig appConfig, GPCEasternStandardTime serverTime) {
                // The name is recorded only after a fresh load, never when a backup is used.
                new AppConfigStorage(ModulesManager.getContext()).saveLastPrimaryConfigName(PRIMARY_CONFIG_NAME);
                // The last argument is the load time in ms: started at 10000 and finished at 10350
                // gives 350.
                post(new LoadedPrimaryAppConfigEvent(primary(appConfig), serverTime, SystemClock.elapsedRealtime() - started));
            }

            @Override
            public void onAppConfigLoadFailed(GPCAppConfigBackup appConfigBackup, GPCEasternStandardTime currentTime, GPCException exception) {
                LogUtils.e(TAG, "primary config not loaded: " + exception.getCode());
                // Without a saved backup nothing is posted, so the failure is only logged.
                if (appConfigBackup != null) {
                    // A null server time and a duration of -1 mark the event as coming from the
                    // local backup.
                    post(new LoadedPrimaryAppConfigEvent(primary(appConfigBackup.getAppConf()), null, -1));
                }
            }
        });
    }

    /**
     * The raw string is copied twice, as raw string and as metadata.
     */
    private static GPCPrimaryAppConfig primary(GPCAppConfig config) {
        GPCPrimaryAppConfig primary = new GPCPrimaryAppConfig();
        primary.setId(config.getId());
        primary.setUpdateAt(config.getUpdateAt());
        primary.setProtocolNumber(config.getProtocolNumber());
        primary.setSource(config.getSource());
        primary.setRawString(config.getRawString());
        primary.setLocalConfig(config.isLocalConfig());
        primary.setMetaData(config.getRawString());
        return primary;
    }

    private static void post(LoadedPrimaryAppConfigEvent event) {
        ModulesManager.notificationCenter().postNotification(
                new GPCNotification(GPCNotificationCenter.Notification.PRIMARY_APP_CONFIG_NOTIFICATION_NAME, event));
    }

    /**
     * Both public loads share this; the name is the query parameter, and the type is stamped on
     * the saved copy and used to find the backup.
     */
    private void load(final String name, final int configType, final AppConfigListener listener) {
        final AppConfigStorage storage = new AppConfigStorage(ModulesManager.getContext());
        HashMap<String, String> params = new HashMap<>();
        params.put("name", name);
        ModulesManager.serviceFactory().getServiceClient().get(PATH, params, null, new ServiceClientResponseListener() {
            @Override
            public void onSuccess(JSONObject response) {
                // If data has no config, String.valueOf turns the null object into the text
                // "null", which goes to the generator; a null result fails with "5001" and "20",
                // the same second argument as a transport failure.
                JSONObject data = response.optJSONObject("data");
                GPCAppConfData config = data == null ? null
                        : new AppConfDataGenerator(ModulesManager.getContext()).create(String.valueOf(data.optJSONObject("config")));
                if (config == null) {
                    failed(GPCException.exception("5001", "20"));
                    return;
                }
                // Type and device time in ms are set before saving, so the stored copy can later
                // be returned as a backup together with its write time.
                config.setConfigType(configType);
                config.setLocalTimestamp(System.currentTimeMillis());
                storage.saveLocalConfig(name, config);
                // Without server_time the listener still gets a time object, not null; server_time
                // is in seconds.
                GPCEasternStandardTime serverTime = new GPCEasternStandardTime();
                if (data.has("server_time")) {
                    serverTime.initWithTimestampOfSecond(data.optLong("server_time"));
                }
                listener.onAppConfigLoadFinished(config, serverTime);
            }

            @Override
            public void onBusinessError(int businessErrorCode, JSONObject response) {
                // Business errors keep the server's code with "10"; transport failures use "20".
                failed(GPCException.exception(String.valueOf(businessErrorCode), "10"));
            }

            @Override
            public void onFail(int failCode) {
                failed(GPCException.exception(String.valueOf(failCode), "20"));
            }

            // Every failure path ends here; the current time is converted to whole seconds, so
            // 12345 ms becomes 12.
            private void failed(GPCException exception) {
                GPCAppConfData backup = storage.getLocalConfig(name, configType);
                GPCEasternStandardTime now = new GPCEasternStandardTime();
                now.initWithTimestampOfSecond(System.currentTimeMillis() / 1000);
                listener.onAppConfigLoadFailed(backup == null ? null : new GPCAppConfigBackup(backup, backup.getLocalTimestamp()), now, exception);
            }
        });
    }
}
