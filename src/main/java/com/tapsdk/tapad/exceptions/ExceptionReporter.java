package com.tapsdk.tapad.exceptions;

import com.tapsdk.tapad.internal.utils.TapADLogger;

import org.json.JSONObject;

import java.util.Map;

/**
 * Reports an error record (a flat map of its fields) to the SDK's log; crash marks records of a
 * crash rather than of a handled error.
 */
public class ExceptionReporter {

    public static void report(Map<String, String> params, boolean crash) {
        TapADLogger.e((crash ? "crash report: " : "error report: ") + new JSONObject(params));
    }
}
