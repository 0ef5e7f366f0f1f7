package com.taptap.payment.protocol.track

import android.util.Log

/**
 * Sends technology events. There is no tracking server here: each event is written to the log.
 */
object PaymentTrackManager {
    private const val TAG = "PaymentTrack"

    fun traceTechnology(params: Map<String, String>) {
        Log.d(TAG, params.toString())
    }
}
