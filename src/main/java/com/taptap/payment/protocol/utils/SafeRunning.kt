/*
 * Runs blocks with every exception caught, then logs it and sends it to payment tracking. safeRun
 * discards the result, and safeReturn turns a failure into null; both go through reportOnFailure
 * and report.
 */
package com.taptap.payment.protocol.utils

import com.taptap.payment.protocol.track.PaymentTrackManager
import com.taptap.sdk.kit.internal.TapLogger

inline fun <T> safeRun(block: () -> T) {
    runCatching(block).reportOnFailure()
}

inline fun <T> safeReturn(block: () -> T): T? = runCatching(block).reportOnFailure().getOrNull()

/**
 * Returns the same Result so the caller can keep chaining, and a success passes through untouched.
 */
fun <T> Result<T>.reportOnFailure(): Result<T> = apply {
    val throwable = exceptionOrNull()
    if (throwable != null) {
        throwable.report()
    }
}

fun Throwable.report(code: Int = 0) {
    TapLogger.loge("TapPaymentError", this.toString())
    // The caller entry is the current thread's stack at report time, so it shows where the failure
    // was reported, not where it was thrown.
    PaymentTrackManager.traceTechnology(
        mapOf(
            "action" to "trackThrowable",
            "thread" to Thread.currentThread().name,
            "message" to (this.message ?: "unknown error"),
            "stacktrace" to getStackString(this, this.stackTrace),
            "code" to code.toString(),
            "caller" to getStackString(this, Thread.currentThread().stackTrace)
        )
    )
}

// The throwable's message followed by the first ten stack frames, comma-separated.
private fun getStackString(
    throwable: Throwable,
    stackTrace: Array<StackTraceElement>,
): String {
    return buildList {
        stackTrace.take(10).forEach { stackTraceElement ->
            add(stackTraceElement.toString())
        }
        // Inserted at index 0 after the frames are added, so the message comes first.
        add(0, throwable.message ?: "unknown error")
    }.joinToString(",")
}
