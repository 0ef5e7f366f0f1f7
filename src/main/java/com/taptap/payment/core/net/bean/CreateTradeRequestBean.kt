/*
 * Copies the payment's fields into a flat trade-creation body. The two provider fields come from
 * the optional trade params.
 */
package com.taptap.payment.core.net.bean

import com.taptap.payment.core.api.bean.TapTapPayInfoBean
import com.taptap.payment.protocol.bean.TradePaymentParamsBean

/**
 * The body of a trade creation: the payment's fields and the provider's trade params.
 */
class CreateTradeRequestBean(request: TapTapPayInfoBean, tradeParams: TradePaymentParamsBean?) {
    /**
     * Every value is read once at construction, so later changes to the request do not show here.
     */
    val merchantId = request.merchantId
    val referenceOrderId = request.referenceOrderId
    val type = request.type
    val method = request.method
    val methodType = request.methodType
    val methodHash = request.methodHash
    val price = request.price
    val description = request.description
    val extra = request.extra
    /**
     * Both provider fields are null when the provider returns no trade params.
     */
    val deviceData = tradeParams?.deviceData
    val paramsReturnUrl = tradeParams?.returnUrl
}
