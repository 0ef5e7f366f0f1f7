/*
 * Ad SDK settings. mMediaId is copied into each LogChannel made from them.
 */
package com.tapsdk.tapad;

/**
 * 广告SDK配置
 */
public class TapAdConfig {
    public long mMediaId;
}
