/*
 * Reads and writes strings in one private preferences file. Every call opens the file by NAME, so
 * all keys share that one store.
 */
package com.taptap.payment.core.utils

import android.content.Context

/**
 * The payment core's stored values, in one preferences file.
 */
object SharedPreferencesHelper {
    private const val NAME = "tap_payment_core"

    fun getString(context: Context, key: String, defValue: String?): String? =
        context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getString(key, defValue)

    fun putStringWithApplying(context: Context, key: String, value: String?) {
        // apply updates memory at once and writes to disk later. A null value removes the key, as
        // SharedPreferences defines.
        context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply()
    }
}
