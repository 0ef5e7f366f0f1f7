/*
 * Returns a per-installation id, made on first use and kept in the "ULUserId" preferences file.
 */
package cn.norrovia.utils;

import android.content.Context;
import android.text.TextUtils;

import java.util.UUID;

/**
 * The SDK's id of this installation: made once and kept in preferences.
 */
public class ULUserId {
    private static final String PREFS_NAME = "ULUserId";
    private static final String KEY = "sdkUserId";

    /**
     * Synchronized so that two first calls can't each make and store a different id.
     */
    public static synchronized String get(Context context) {
        String userId = Preferences.getInstance().getString(context, PREFS_NAME, KEY, null);
        // An empty stored value counts as missing and is replaced.
        if (TextUtils.isEmpty(userId)) {
            // Dashes removed, which leaves 32 hex characters.
            userId = UUID.randomUUID().toString().replace("-", "");
            Preferences.getInstance().putString(context, PREFS_NAME, KEY, userId);
        }
        return userId;
    }
}
