package com.garbelix.sdk.utils.modules;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Holds the modules that a feature adds while the SDK runs (e.g. the payment module).
 */
public class DynamicModule extends BaseModule {
    private final Map<Class<?>, Object> modules = new ConcurrentHashMap<>();

    public void register(Object module) {
        modules.put(module.getClass(), module);
    }

    /**
     * Null when no module of that class was registered.
     */
    public <T> T module(Class<T> clz) {
        return clz.cast(modules.get(clz));
    }

    @Override
    public void onDestroy() {
        modules.clear();
    }
}
