/*
 * Reads the current user profile as a JSON string from a class loaded by reflection. It returns an
 * empty string whenever that class, its methods or the calls are unavailable or fail.
 */
package com.tapsdk.tapad.info;

import android.annotation.SuppressLint;

import com.tapsdk.tapad.internal.utils.TapADLogger;

import java.lang.reflect.Method;

class ProfileReader {

    public ProfileReader() {
    }

    /**
     * Returns The Profile.toJsonString() or empty.
     */
    public static String getProfileJson() {
        try {
            @SuppressLint("PrivateApi") Class<?> profileClass = Class.forName("com.taptap.sdk.Profile");
            Method getCurrentProfile = profileClass.getDeclaredMethod("getCurrentProfile");
            getCurrentProfile.setAccessible(true);
            Object currentProfile = getCurrentProfile.invoke(null);
            Method toJsonStringMethod = profileClass.getDeclaredMethod("toJsonString");
            toJsonStringMethod.setAccessible(true);
            return (String) toJsonStringMethod.invoke(currentProfile);
        } catch (Throwable e) {
            TapADLogger.e(e.getMessage());
        }
        return "";
    }
}
