/*
 * Tells whether a package is installed by asking the package manager for its info. An empty or
 * null name gives false without any lookup.
 */
package com.tapsdk.tapad.internal.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 应用安装状态
 */
public class PackageUtils {

    public static boolean isInstalled(Context context, String packageName) {
        if (packageName == null || packageName.length() == 0) {
            return false;
        }
        try {
            // Flags 0 asks for no extra package data; the call only matters for whether it throws.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            // The package manager signals an unknown package by throwing, so the catch is how the
            // false answer is reached.
            return false;
        }
    }
}
