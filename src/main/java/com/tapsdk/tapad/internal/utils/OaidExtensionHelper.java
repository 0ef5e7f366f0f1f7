package com.tapsdk.tapad.internal.utils;

import android.content.Context;

import cn.norrovia.utils.ULOAID;

/**
 * Reads the OAID from the device's open-id service (app.openid.OpenIdService) through the SDK's
 * one lookup, ULOAID.queryService.
 */
public class OaidExtensionHelper {

    /**
     * Throws when the device has no open-id service that answers.
     */
    public static void init(Context context) {
        if (ULOAID.queryService(context).isEmpty()) {
            throw new IllegalStateException("no open id service on this device");
        }
    }

    /**
     * Asks the service; "" when it answers nothing.
     */
    public static String getOaid(Context context) {
        return ULOAID.queryService(context);
    }
}
