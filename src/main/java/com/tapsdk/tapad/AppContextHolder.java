/*
 * Static application context that HttpClientFactory and LogStore read.
 */
package com.tapsdk.tapad;

import android.content.Context;

/**
 * 持有应用上下文，供广告SDK各处使用
 */
public class AppContextHolder {
    public static Context context;
}
