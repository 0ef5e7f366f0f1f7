/*
 * Business kinds of a payment; DEFAULT is the only value.
 */
package com.taptap.payment.protocol.bean

import kotlinx.serialization.Serializable

@Serializable
enum class PaymentBusinessType {
    DEFAULT,
}
