/*
 * Writes debug, warning and error logs under one shared tag. String.valueOf turns a null message
 * into the text "null".
 */
package com.tapsdk.tapad.internal.utils;

import android.util.Log;

/**
 * 广告SDK日志
 */
public class TapADLogger {
    private static final String TAG = "TapAD";

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void w(String msg) {
        Log.w(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
