/*
 * Holds a payment method's name and optional type; the type is null when the server omits it.
 */
package com.taptap.payment.protocol.bean

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class PaymentMethodBean(
    @SerialName("method") val method: String,
    @SerialName("type") val type: Type? = null,
) {
    @Serializable
    enum class Type {
        CHECKOUT_PAYMENT,
    }
}
