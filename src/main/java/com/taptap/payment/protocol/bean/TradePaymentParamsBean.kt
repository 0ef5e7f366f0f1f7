package com.taptap.payment.protocol.bean

/**
 * A provider's fields for trade creation and pay queries; null or empty ones are not sent.
 */
data class TradePaymentParamsBean(
    val deviceData: String? = null,
    val returnUrl: String? = null,
)
