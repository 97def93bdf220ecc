package com.garbelix.sdk.utils.modules;

import android.content.Context;

import com.garbelix.sdk.GPCConfiguration;
import com.garbelix.util.LocalStorage;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Values shared across the SDK while it runs, and the guest device id kept for the install.
 */
public class DataCenterModule extends BaseModule {
    private static final String GUEST_DEVICE_ID = "guest_device_id";
    private final Map<String, Object> data = new ConcurrentHashMap<>();
    private LocalStorage storage;

    @Override
    public void onPreInit(Context context, GPCConfiguration configuration) {
        storage = new LocalStorage(context, "data_center");
    }

    /**
     * Made once per install and kept.
     */
    public String getGuestDeviceId() {
        return storage.readOrCreateId(GUEST_DEVICE_ID);
    }

    public void put(String key, Object value) {
        if (value == null) {
            data.remove(key);
        } else {
            data.put(key, value);
        }
    }

    public Object get(String key) {
        return data.get(key);
    }

    @Override
    public void onDestroy() {
        data.clear();
    }
}
