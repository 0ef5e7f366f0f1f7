package com.taptap.payment.core.api.bean

import com.taptap.payment.protocol.bean.PaymentMethodBean
import com.taptap.payment.protocol.bean.TradePaymentParamsBean

/**
 * Pays an existing trade: its id and, optionally, the method to pay it with.
 */
class TapTapQueryInfoRequestBean @JvmOverloads constructor(
    val transactionId: String,
    val method: String? = null,
    val methodType: PaymentMethodBean.Type? = null,
    val methodHash: String? = null,
    val methodParams: Map<String, String>? = null,
) {
    var tradePaymentParams: TradePaymentParamsBean? = null
}
