/*
 * Stand-in for the TapTap SDK kit's logger (not the real SDK): errors go to android.util.Log.
 */
package com.taptap.sdk.kit.internal

import android.util.Log

object TapLogger {
    fun loge(tag: String?, msg: String? = null, throwable: Throwable? = null) {
        Log.e(tag ?: "TapSDK", msg ?: throwable?.message ?: "", throwable)
    }
}

fun loge(tag: String?, msg: String? = null, throwable: Throwable? = null) = TapLogger.loge(tag, msg, throwable)
