/*
 * Keeps one static map from class name to replacement object, which every subclass factory
 * consults before building its own implementation.
 */
package com.garbelix.sdk.utils.factory;

import com.garbelix.util.LogUtils;

import java.util.HashMap;
import java.util.Map;

public class ModuleBaseFactory {
    private static final String TAG = "ModuleBaseFactory";
    public static Map<String, Object> sServiceImplMap = new HashMap<>();

    // Registers a replacement object, keyed by the class name it stands in for
    public static void addSpy(String name, Object spy) {
        sServiceImplMap.put(name, spy);
    }

    public static <T> T getSpyObject(Class<T> clz) {
        try {
            if (sServiceImplMap.containsKey(clz.getName())) {
                // A key mapped to null counts as absent; the cast is unchecked, so a wrong type
                // shows up only where the caller assigns the result.
                return sServiceImplMap.get(clz.getName()) == null ? null
                        : (T) sServiceImplMap.get(clz.getName());
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
        }

        return null;
    }
}
