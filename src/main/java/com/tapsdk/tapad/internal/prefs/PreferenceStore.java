/*
 * Wraps one named private SharedPreferences file. init must store a context first, because
 * getInstance returns null until then. Each getInstance call builds a new wrapper over the file of
 * that name.
 */
package com.tapsdk.tapad.internal.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 按名称区分的SharedPreferences
 */
public class PreferenceStore {
    /**
     * Volatile so a context set by init on one thread is seen by getInstance on others.
     */
    private static volatile Context appContext;

    private final SharedPreferences preferences;

    private PreferenceStore(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public static boolean isInitialized() {
        return appContext != null;
    }

    public static void init(Context context) {
        // A null context is ignored, and any earlier context stays.
        if (context != null) {
            // The application context is stored, so no activity is held by this static field.
            appContext = context.getApplicationContext();
        }
    }

    /**
     * Null before init.
     */
    public static PreferenceStore getInstance(String name) {
        Context context = appContext;
        // The field is read once into a local, so the check and the use see the same value.
        return context == null ? null : new PreferenceStore(context.getSharedPreferences(name, Context.MODE_PRIVATE));
    }

    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public void putString(String key, String value) {
        // apply() writes to disk in the background.
        preferences.edit().putString(key, value).apply();
    }
}
