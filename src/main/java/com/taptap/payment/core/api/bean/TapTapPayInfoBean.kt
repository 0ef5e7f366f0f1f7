package com.taptap.payment.core.api.bean

import android.app.Activity
import com.taptap.payment.protocol.bean.PaymentBusinessType
import com.taptap.payment.protocol.bean.PaymentMethodBean
import com.taptap.payment.protocol.bean.TapTapTransaction

/**
 * A new payment: the game's order, the method to pay with and the price.
 */
class TapTapPayInfoBean(
    val activity: Activity,
    val merchantId: String?,
    val referenceOrderId: String,
    val type: PaymentBusinessType,
    val method: String,
    val methodType: PaymentMethodBean.Type,
    val methodHash: String?,
    val methodParams: Map<String, String>?,
    val price: TapTapTransaction.Price,
    val description: String?,
    val extra: String?,
)
