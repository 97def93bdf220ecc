/*
 * Builds its modules once in the static initializer, keyed by concrete class, and serves them
 * through module() and typed accessors. init stores the application context and configuration
 * before any hook runs. destroy only calls onDestroy and leaves the modules registered.
 */
package com.garbelix.sdk.utils.modules;

import android.content.Context;

import com.garbelix.sdk.GPCConfiguration;
import com.garbelix.sdk.GPCConfigurationManager;
import com.garbelix.sdk.notification.GPCNotificationCenter;
import com.garbelix.sdk.utils.modules.log.LogModule;
import com.garbelix.sdk.utils.modules.urlsph.URLGeneratorModule;
import com.garbelix.util.LogUtils;
import com.garbelix.util.SDKTask;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Owns the SDK's modules and hands each one its lifecycle calls, in registration order: every
 * onPreInit, then every onInitFinish, then every onAsyncInit on a worker thread.
 */
public class ModulesManager {
    private static final String TAG = "ModulesManager";
    /**
     * Insertion order is the lifecycle order. Lookups use the exact class, so
     * module(BaseModule.class) finds nothing. The map is filled only by the static initializer, so
     * the unsynchronized reads in module() see a map that no longer changes.
     */
    private static final Map<Class<?>, Module> modules = new LinkedHashMap<>();
    /**
     * Null until init runs.
     */
    private static Context context;

    static {
        register(new GPCNotificationCenter());
        register(new PathModule());
        register(new DataCenterModule());
        register(new LocalConfigManager());
        register(new DynamicModule());
        register(new TimeConsumingCollectorModule());
        register(new CacheModule());
        register(new ServiceURLBuilderManager());
        register(new ServiceFactoryModule());
        register(ServerTimeModule.sharedInstance());
        register(new URLGeneratorModule());
        register(new LogModule());
        register(new PrimaryAppConfigModule());
    }

    private static void register(Module module) {
        modules.put(module.getClass(), module);
    }

    public static synchronized void init(Context context, GPCConfiguration configuration) {
        // Keeping the application context rather than the caller's avoids holding an Activity for
        // the life of the process.
        ModulesManager.context = context.getApplicationContext();
        GPCConfigurationManager.sharedInstance().setConfiguration(configuration);
        // Copy shared with the worker task, which walks it after init has returned.
        final List<Module> all = new ArrayList<>(modules.values());
        // An exception here leaves init and the later modules get no call; unlike onAsyncInit,
        // these hooks are not wrapped in try.
        for (Module module : all) {
            module.onPreInit(ModulesManager.context, configuration);
        }
        for (Module module : all) {
            module.onInitFinish();
        }
        new SDKTask().excuteForTimeConsuming(new SDKTask.SDKTaskRunnable<Void>() {
            @Override
            public Void run() {
                for (Module module : all) {
                    // Caught per module, so one failure is logged and the remaining modules still
                    // get onAsyncInit.
                    try {
                        module.onAsyncInit();
                    } catch (Exception e) {
                        LogUtils.e(TAG, "onAsyncInit", e);
                    }
                }
                return null;
            }
        }, null);
    }

    /**
     * Not reversed and not caught: a throwing onDestroy skips the modules after it. The map and
     * context stay, so accessors keep returning the same instances.
     */
    public static synchronized void destroy() {
        for (Module module : modules.values()) {
            module.onDestroy();
        }
    }

    public static Context getContext() {
        return context;
    }

    /**
     * Null for an unregistered class. The cast cannot fail because each key is its value's class.
     */
    public static <T> T module(Class<T> clz) {
        return clz.cast(modules.get(clz));
    }

    public static GPCNotificationCenter notificationCenter() {
        return module(GPCNotificationCenter.class);
    }

    public static PathModule pathModule() {
        return module(PathModule.class);
    }

    public static DataCenterModule dataCenterModule() {
        return module(DataCenterModule.class);
    }

    public static LocalConfigManager getLocalConfigManager() {
        return module(LocalConfigManager.class);
    }

    public static CacheModule cacheModule() {
        return module(CacheModule.class);
    }

    public static ServiceURLBuilderManager serviceURLBuilderManager() {
        return module(ServiceURLBuilderManager.class);
    }

    public static ServiceFactoryModule serviceFactory() {
        return module(ServiceFactoryModule.class);
    }

    public static URLGeneratorModule urlGeneratorModule() {
        return module(URLGeneratorModule.class);
    }
}
