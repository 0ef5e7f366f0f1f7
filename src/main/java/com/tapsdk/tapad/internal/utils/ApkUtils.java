package com.tapsdk.tapad.internal.utils;

import android.content.Context;
import android.content.pm.PackageInfo;

import java.io.File;

/**
 * APK文件信息
 */
public class ApkUtils {

    /**
     * The package name the APK file declares, or null when the file is missing or unreadable.
     */
    public static String getPackageName(Context context, File apkFile) {
        if (apkFile == null || !apkFile.isFile()) {
            return null;
        }
        PackageInfo info = context.getPackageManager().getPackageArchiveInfo(apkFile.getAbsolutePath(), 0);
        return info == null ? null : info.packageName;
    }
}
