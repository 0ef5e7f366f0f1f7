package com.taptap.payment.protocol.bean

/**
 * A public result: the response code and its message.
 */
data class TapPaymentResult(
    val code: TapPaymentResponseCode,
    val message: String?,
)
