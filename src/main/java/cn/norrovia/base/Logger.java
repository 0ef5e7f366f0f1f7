package cn.norrovia.base;

import android.util.Log;

/**
 * The SDK's log, written to the Android log; log and logInfo are info lines like info.
 */
public class Logger {
    public static final String TAG = "NorroVia";

    public static void info(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void log(String tag, String msg) {
        info(tag, msg);
    }

    public static void logInfo(String tag, String msg) {
        info(tag, msg);
    }

    public static void logMessage(String msg) {
        info(TAG, msg);
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
