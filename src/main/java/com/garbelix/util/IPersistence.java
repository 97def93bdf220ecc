package com.garbelix.util;

/**
 * Key-value store that survives restarts.
 */
public interface IPersistence {
    boolean keyExists(String key);

    /**
     * Null when the key is absent.
     */
    String readString(String key);

    String readString(String key, String defaultValue);

    void writeString(String key, String value);

    /**
     * 0 when the key is absent.
     */
    long readLong(String key);

    void writeLong(String key, long value);

    void remove(String key);
}
