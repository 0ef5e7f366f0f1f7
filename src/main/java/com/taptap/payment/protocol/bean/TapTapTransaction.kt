/*
 * Describes a trade as the server returns it. Only transactionId is required; a missing
 * referenceOrderId becomes "", a missing status becomes UNKNOWN, and every other missing field
 * becomes null. The price amount is read through BigNumberSerializer.STRING into a BigDecimal.
 */
package com.taptap.payment.protocol.bean

import com.taptap.payment.protocol.serialization.BigNumberSerializer
import java.math.BigDecimal
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A trade as the payment server returns it.
 */
@Serializable
data class TapTapTransaction(
    @SerialName("transaction_id") val transactionId: String,
    @SerialName("reference_order_id") val referenceOrderId: String = "",
    @SerialName("status") val status: TransactionState = TransactionState.UNKNOWN,
    @SerialName("business_type") val businessType: PaymentBusinessType? = null,
    @SerialName("method") val method: PaymentMethodBean? = null,
    @SerialName("price") val price: Price? = null,
    @SerialName("description") val description: String? = null,
    @SerialName("extra") val extra: String? = null,
) {
    @Serializable
    enum class TransactionState(val code: Int) {
        UNKNOWN(0),
        PROCESSING(1),
        SUCCESS(2),
        FAILED(3),
        CANCELED(4),
        REFUNDED(5),
    }

    /**
     * The amount is a BigDecimal, so a price such as 6.00 keeps its exact decimal value.
     */
    @Serializable
    data class Price(
        @Serializable(with = BigNumberSerializer.STRING::class)
        @SerialName("amount") val amount: BigDecimal,
        @SerialName("currency") val currency: String,
    )
}
