/*
 * Caches app configuration on the device, one entry per game id and config name, in a LocalStorage
 * file named "app_config_file". A read first tries a legacy entry: a Base64 string of a
 * Java-serialized GPCAppConfig, which it copies into a GPCAppConfData. If there is none, it reads
 * versioned JSON and builds the data with AppConfDataGenerator. A save removes that name's legacy
 * key and the shared legacy timestamp, then writes JSON under the versioned key. The name of the
 * last primary config is stored under its own fixed key.
 */
package com.garbelix.sdk.utils.common.config;

import android.content.Context;

import com.garbelix.sdk.GPCConfigurationManager;
import com.garbelix.sdk.bean.GPCAppConfig;
import com.garbelix.sdk.service.appconf.GPCAppConfData;
import com.garbelix.util.Base64;
import com.garbelix.util.LocalStorage;
import com.garbelix.util.LogUtils;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;

public class AppConfigStorage {
    private static String TAG = "AppConfigStorage";
    private Context context;
    /**
     * The version is part of every storage key, so changing it leaves JSON saved under the old
     * suffix unreachable.
     */
    private static final String VERSION = "v1";
    private LocalStorage storage;

    public AppConfigStorage(Context context) {
        this.context = context;
        storage = new LocalStorage(context, "app_config_file");
    }

    /**
     * 获取缓存key
     */
    private String getConfigStorageName(String name) {
        // Example: game id "100" and name "main" give "100_main_v1.cache". The game id is read
        // from the shared configuration at call time, so each game keeps separate entries.
        return GPCConfigurationManager.sharedInstance().configuration().getGameId() + "_" + name + "_" + VERSION + ".cache";
    }


    /**
     * 获取旧数据中存储的配置
     * @param name 配置名称
     * @param configType 配置类型
     */
    private GPCAppConfData getLocalConfigFromOldData(String name, int configType){

        try{

            LogUtils.i(TAG, "getLocalConfig");

            // The legacy key has no version suffix, so the same example gives "100_main.cache".
            String cacheKey = GPCConfigurationManager.sharedInstance().configuration().getGameId() + "_" + name + ".cache";
            String conf = storage.readString(cacheKey);

            // When the per-name legacy key is empty, the code falls back to the single shared
            // "app_config" key. That key is blanked right after it is read, so only the first name
            // to ask inherits it.
            if (conf == null || conf.equals("")){
                conf = storage.readString("app_config");
                storage.writeString("app_config", "");
            }

            if (conf != null && !conf.equals("")) {
                // Decodes the Base64 text and deserializes a GPCAppConfig. A decode, deserialize
                // or cast failure lands in the catch and the method returns null.
                byte[] base64Data = Base64.decode(conf.getBytes());
                ByteArrayInputStream bis = new ByteArrayInputStream(base64Data);
                ObjectInputStream ois = new ObjectInputStream(bis);

                GPCAppConfig config = (GPCAppConfig) ois.readObject();
                // Legacy data is marked as local, and its client IP and node are cleared before
                // the fields are copied across.
                config.setLocalConfig(true);
                config.setClientIP(null);
                config.setNode(null);

                GPCAppConfData appConfData = new GPCAppConfData(context);
                appConfData.setId(config.getId());
                appConfData.setUpdateAt(config.getUpdateAt());
                appConfData.setProtocolNumber(config.getProtocolNumber());
                appConfData.setSource(config.getSource());
                appConfData.setRawString(config.getRawString());
                appConfData.setLocalConfig(config.isLocalConfig());
                // The timestamp comes from one shared key, not a per-name key.
                appConfData.setLocalTimestamp(storage.readLong("app_config_cache_timestamp"));
                appConfData.setConfigType(configType);
                return appConfData;
            }

        }catch (Exception e){
            // unreadable old data is treated as absent
        }

        return null;

    }

    /**
     * 删除旧数据
     */
    private void processOldData(String name){
        String cacheKey = GPCConfigurationManager.sharedInstance().configuration().getGameId() + "_" + name + ".cache";
        // Removes the shared legacy timestamp and this name's legacy entry, so they can no longer
        // shadow the JSON written by saveLocalConfig.
        storage.remove("app_config_cache_timestamp");
        storage.remove(cacheKey);
    }

    public String getLastPrimaryConfigName() {
        LogUtils.i(TAG, "getLastPrimaryConfigName");
        return storage.readString("last_primary_config_name");
    }

    /**
     * 根据配置名，获取本地缓存的配置
     * @param configType 配置类型
     */
    public GPCAppConfData getLocalConfig(String name, int configType) {

        //兼容旧数据
        GPCAppConfData oldConfData = getLocalConfigFromOldData(name, configType);
        // Legacy data wins over versioned JSON for as long as it exists, which for the per-name
        // key is until saveLocalConfig runs for that name.
        if (oldConfData != null){
            LogUtils.e(TAG, name + " using old data.");
            return oldConfData;
        }

        String storageKey = getConfigStorageName(name);
        String json = storage.readString(storageKey);
        AppConfDataGenerator generator = new AppConfDataGenerator(context);
        // create can yield null (no stored JSON or unusable JSON), and null is returned to the
        // caller unchanged.
        GPCAppConfData config = generator.create(json);
        if (config != null){
            config.setLocalConfig(true);
        }
        return config;

    }

    public void saveLastPrimaryConfigName(String name) {
        LogUtils.i(TAG, "saveLastPrimaryConfigName:" + name);
        storage.writeString("last_primary_config_name", name);
    }


    /**
     * 保存配置到本地
     */
    public void saveLocalConfig(String name, GPCAppConfData config) {
        LogUtils.i(TAG, "saveLocalConfig");
        // Legacy entries are cleared before the new JSON is written, so later reads for this name
        // take the JSON path.
        processOldData(name);
        String json = AppConfDataGenerator.toJson(config);
        String storageKey = getConfigStorageName(name);
        storage.writeString(storageKey, json);
    }
}
