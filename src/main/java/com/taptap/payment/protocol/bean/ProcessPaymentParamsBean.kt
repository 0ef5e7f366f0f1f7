package com.taptap.payment.protocol.bean

import kotlinx.serialization.json.JsonElement

/**
 * What a provider gets to process a trade: the chosen method and the server's provider params.
 */
data class ProcessPaymentParamsBean(
    val method: String,
    val methodType: PaymentMethodBean.Type,
    val methodParams: Map<String, String>?,
    val providerParams: JsonElement?,
)
