/*
 * Decodes an in-app order from the server. Its state arrives as a number, which the nested
 * Serializer maps to State. The purchase token and extra may be absent, while the order id,
 * product id and price must be present.
 */
package com.taptap.payment.protocol.bean

import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

/**
 * An in-app purchase order as the server returns it; its purchase token finishes it once paid.
 */
@Serializable
data class PurchaseInternalBean(
    @SerialName("order_id") val orderId: String,
    @SerialName("goods_open_id") val productId: String,
    @SerialName("purchase_token") val purchaseToken: String? = null,
    @SerialName("state") val state: State = State.UNKNOWN,
    @SerialName("price") val price: TapTapTransaction.Price,
    @SerialName("extra") val extra: String? = null,
) {
    /** Sent as its number; a number not listed here reads as UNKNOWN. */
    @Serializable(with = State.Serializer::class)
    enum class State(val code: Int) {
        /**
         * UNKNOWN serves both as the default when "state" is missing and as the fallback for an
         * unlisted code.
         */
        UNKNOWN(0),
        PAYMENT_PENDING(1),
        PAID(2),
        COMPLETED(3),
        CLOSED(4),
        ;

        internal object Serializer : KSerializer<State> {
            /**
             * An INT descriptor makes the state encode as a bare number rather than the enum's
             * name.
             */
            override val descriptor = PrimitiveSerialDescriptor("PurchaseState", PrimitiveKind.INT)
            /**
             * Writes the code, not the ordinal, so reordering the entries keeps the wire values.
             */
            override fun serialize(encoder: Encoder, value: State) = encoder.encodeInt(value.code)
            /**
             * The code is matched against each entry's code. For example, 2 gives PAID, while 7
             * matches nothing and gives UNKNOWN instead of failing the decode.
             */
            override fun deserialize(decoder: Decoder): State = decoder.decodeInt().let { code -> entries.find { it.code == code } ?: UNKNOWN }
        }
    }
}
