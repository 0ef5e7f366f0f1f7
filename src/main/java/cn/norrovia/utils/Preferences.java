/*
 * Reads and writes single values in private SharedPreferences files through one shared instance.
 * Each call reopens the file named by the caller, so one instance serves any number of files.
 */
package cn.norrovia.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Values kept in the app's SharedPreferences files, each file named by the caller.
 */
public class Preferences {
    /**
     * Created eagerly and never replaced, so every caller shares this instance.
     */
    private static final Preferences instance = new Preferences();

    public static Preferences getInstance() {
        return instance;
    }

    /**
     * MODE_PRIVATE keeps the file readable only by this app.
     */
    private SharedPreferences get(Context context, String name) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public boolean getBoolean(Context context, String name, String key, boolean defaultValue) {
        return get(context, name).getBoolean(key, defaultValue);
    }

    /**
     * apply() updates the in-memory values at once and writes to disk in the background, so a read
     * right after sees the new value.
     */
    public void putBoolean(Context context, String name, String key, boolean value) {
        get(context, name).edit().putBoolean(key, value).apply();
    }

    public String getString(Context context, String name, String key, String defaultValue) {
        return get(context, name).getString(key, defaultValue);
    }

    public void putString(Context context, String name, String key, String value) {
        get(context, name).edit().putString(key, value).apply();
    }

    /**
     * A missing key is left as it is.
     */
    public void remove(Context context, String name, String key) {
        get(context, name).edit().remove(key).apply();
    }
}
