package com.tapsdk.tapad.internal.storage;

/**
 * 字符串键值存储
 */
public interface KeyValueStore {
    void put(String key, String value);

    /**
     * Null when the key is absent.
     */
    String get(String key);

    void remove(String key);
}
