/*
 * A position attached to ad requests, fixed when it is made.
 */
package com.tapsdk.tapad;

/**
 * 广告请求携带的地理位置
 */
public class TapAdLocation {
    /**
     * Final fields, so a location can't change after construction.
     */
    public final double latitude;
    public final double longitude;
    public final double accuracy;

    public TapAdLocation(double latitude, double longitude, double accuracy) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.accuracy = accuracy;
    }
}
