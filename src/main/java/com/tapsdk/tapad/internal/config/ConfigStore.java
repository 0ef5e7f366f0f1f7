package com.tapsdk.tapad.internal.config;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 内存中的配置项（服务端下发的feature flags）
 */
public class ConfigStore {
    private final Map<String, Object> values = new ConcurrentHashMap<>();

    private ConfigStore() {
    }

    public static ConfigStore getInstance() {
        return Holder.instance;
    }

    public void put(String key, Object value) {
        values.put(key, value);
    }

    /**
     * Returns defaultValue when the key is absent or its value is not of the given type.
     */
    public <T> T get(String key, Class<T> type, T defaultValue) {
        Object value = values.get(key);
        return type.isInstance(value) ? type.cast(value) : defaultValue;
    }

    private static class Holder {
        private static final ConfigStore instance = new ConfigStore();
    }
}
