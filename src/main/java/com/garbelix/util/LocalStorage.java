/*
 * Stores strings and longs in a private SharedPreferences file named by the profile, and hands out
 * a stable generated id for each key. Writes go through apply(), which updates the in-memory
 * values at once and saves them to disk in the background.
 */
package com.garbelix.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * IPersistence on the app's shared preferences, one file per profile.
 */
public class LocalStorage implements IPersistence {
    private final SharedPreferences preferences;

    public LocalStorage(Context context, String profile) {
        // Two instances made with the same profile share one preferences file.
        preferences = context.getSharedPreferences(profile, Context.MODE_PRIVATE);
    }

    @Override
    public boolean keyExists(String key) {
        return preferences.contains(key);
    }

    @Override
    public String readString(String key) {
        return readString(key, null);
    }

    @Override
    public String readString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    @Override
    public void writeString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    @Override
    public long readLong(String key) {
        // A missing key reads as 0, so only keyExists can tell a stored 0 from no value.
        return preferences.getLong(key, 0L);
    }

    @Override
    public void writeLong(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    @Override
    public void remove(String key) {
        preferences.edit().remove(key).apply();
    }

    /**
     * The id kept under the key; a new random one is written the first time.
     */
    public synchronized String readOrCreateId(String key) {
        // synchronized makes the read, check and write one step for this instance, so two threads
        // asking at once get the same id. An empty stored value is treated as missing and
        // replaced.
        String id = readString(key);
        if (id == null || id.isEmpty()) {
            id = UUID.randomUUID().toString();
            writeString(key, id);
        }
        return id;
    }
}
