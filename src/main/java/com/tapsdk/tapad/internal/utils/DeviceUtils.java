package com.tapsdk.tapad.internal.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.location.LocationManager;

import com.tapsdk.tapad.internal.Callback;

import java.util.List;

/**
 * 设备信息：已安装应用、桌面入口、位置
 */
public class DeviceUtils {

    public static List<PackageInfo> getInstalledPackages(Context context) {
        return context.getPackageManager().getInstalledPackages(0);
    }

    /**
     * Activities that show in the launcher.
     */
    public static List<ResolveInfo> queryActivities(Context context) {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        return context.getPackageManager().queryIntentActivities(intent, 0);
    }

    /**
     * Answers with the last known fix of the first enabled provider that has one; fails when there
     * is none or the location permission is missing.
     */
    public static void getLocation(Context context, Callback<Location> callback) {
        try {
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null) {
                    callback.onSuccess(location);
                    return;
                }
            }
            callback.onFail(new IllegalStateException("no location available"));
        } catch (SecurityException e) {
            callback.onFail(e);
        }
    }
}
