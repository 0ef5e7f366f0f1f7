/*
 * Implements KeyValueStore over one private SharedPreferences file, opened anew on each call.
 */
package com.tapsdk.tapad.internal.storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * KeyValueStore over the SharedPreferences file "tapad_kv".
 */
public class DefaultKeyValueStore implements KeyValueStore {
    private static final String PREF_NAME = "tapad_kv";

    /**
     * Kept as given. The store lives as long as whichever context the caller passed.
     */
    private final Context context;

    public DefaultKeyValueStore(Context context) {
        this.context = context;
    }

    private SharedPreferences preferences() {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    @Override
    public void put(String key, String value) {
        // A null value acts like remove, as SharedPreferences defines.
        preferences().edit().putString(key, value).apply();
    }

    @Override
    public String get(String key) {
        // Null for a missing key, as KeyValueStore requires.
        return preferences().getString(key, null);
    }

    @Override
    public void remove(String key) {
        preferences().edit().remove(key).apply();
    }
}
