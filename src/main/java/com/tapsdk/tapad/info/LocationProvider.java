/*
 * Holds the most recent device location for ad requests; startLocating fills it and
 * getLocationWithDuration reads it. startLocating allows only one DeviceUtils.getLocation request
 * at a time, and its success callback stores the fix and how long the request took. A location
 * passed to setFallbackLocation is returned until a fix has been obtained.
 */
package com.tapsdk.tapad.info;

import android.location.Location;
import android.util.Pair;

import com.tapsdk.tapad.AppContextHolder;
import com.tapsdk.tapad.TapAdLocation;
import com.tapsdk.tapad.internal.Callback;
import com.tapsdk.tapad.internal.utils.DeviceUtils;
import com.tapsdk.tapad.internal.utils.TapADLogger;

/**
 * 位置信息获取
 */
public class LocationProvider {

    /**
     * Blocks overlapping requests; either callback clears it.
     */
    private volatile boolean locating = false;
    /**
     * Holds -1 whenever no request is pending.
     */
    private long locateStartTime = -1L;
    /**
     * Milliseconds taken by the last successful request. A request started at 1000 and answered at
     * 1350 gives 350. setFallbackLocation resets it to 0.
     */
    private long locateDuration = 0;
    private TapAdLocation location = null;
    private TapAdLocation lastLocation = null;

    private LocationProvider() {
    }

    /**
     * 开始定位
     */
    public void startLocating() {
        // The lock covers only starting the request; the callbacks update the fields without it.
        synchronized (LocationProvider.class) {
            if (locating) {
                return;
            }
            locating = true;
            locateStartTime = System.currentTimeMillis();
            TapADLogger.d("start getLocation");

            DeviceUtils.getLocation(AppContextHolder.context, new Callback<Location>() {
                @Override
                public void onSuccess(Location data) {
                    TapADLogger.d("getLocation onSuccess:" + data);
                    location = new TapAdLocation(data.getLatitude(), data.getLongitude(), data.getAccuracy());
                    locating = false;
                    locateDuration = System.currentTimeMillis() - locateStartTime;
                    locateStartTime = -1;
                }

                @Override
                public void onFail(Exception e) {
                    TapADLogger.d("getLocation fail:" + (e != null ? e.getMessage() : ""));
                    // A failure keeps any earlier location and duration.
                    locating = false;
                    locateStartTime = -1;
                }
            });
        }
    }

    /**
     * 获取缓存的地理位置与上次定位耗时
     */
    public Pair<TapAdLocation, Long> getLocationWithDuration() {
        // Prefers a fix obtained here over the fallback. The duration returned is the last
        // recorded one, even when the fallback location is returned.
        return Pair.create(location != null ? location : lastLocation, locateDuration);
    }

    /**
     * 设置上次定位
     */
    public void setFallbackLocation(TapAdLocation oldLocation) {
        this.lastLocation = oldLocation;
        this.locateDuration = 0L;
    }

    public static LocationProvider getInstance() {
        return LocationHolder.instance;
    }

    public static class LocationHolder {
        public static LocationProvider instance = new LocationProvider();
    }
}
