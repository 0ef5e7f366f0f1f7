/*
 * Provides kotlinx serializers that store a BigDecimal as one chosen primitive kind and read it
 * back. Each object implements Base, whose descriptor name joins "BigNumber" with the object's
 * kind, so each serializer gets a distinct name. Integer kinds lose fractions and range on write,
 * while string output keeps the exact value.
 */
package com.taptap.payment.protocol.serialization

import java.math.BigDecimal
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

class BigNumberSerializer {

    /**
     * The descriptor is recomputed from kind on every access rather than stored.
     */
    interface Base : KSerializer<BigDecimal> {
        override val descriptor: SerialDescriptor
            get() = PrimitiveSerialDescriptor("BigNumber$kind", kind)
        val kind: PrimitiveKind
    }

    object BYTE : BigNumberSerializer.Base {
        /**
         * The byte is widened to Long first because the toBigDecimal extensions cover Int, Long,
         * Float and Double but not Byte or Short.
         */
        override fun deserialize(decoder: Decoder): BigDecimal = decoder.decodeByte().toLong().toBigDecimal()
        override val kind: PrimitiveKind.BYTE = PrimitiveKind.BYTE
        /**
         * The narrowing drops any fraction and wraps on overflow, so 2.7 is written as 2 and 300
         * as 44.
         */
        override fun serialize(encoder: Encoder, value: BigDecimal) = encoder.encodeByte(value.toByte())
    }

    object SHORT : BigNumberSerializer.Base {
        override fun deserialize(decoder: Decoder): BigDecimal = decoder.decodeShort().toLong().toBigDecimal()
        override val kind: PrimitiveKind.SHORT = PrimitiveKind.SHORT
        override fun serialize(encoder: Encoder, value: BigDecimal) = encoder.encodeShort(value.toShort())
    }

    object INT : BigNumberSerializer.Base {
        override fun deserialize(decoder: Decoder): BigDecimal = decoder.decodeInt().toBigDecimal()
        override val kind: PrimitiveKind.INT = PrimitiveKind.INT
        override fun serialize(encoder: Encoder, value: BigDecimal) = encoder.encodeInt(value.toInt())
    }

    object LONG : BigNumberSerializer.Base {
        override fun deserialize(decoder: Decoder): BigDecimal = decoder.decodeLong().toBigDecimal()
        override val kind: PrimitiveKind.LONG = PrimitiveKind.LONG
        override fun serialize(encoder: Encoder, value: BigDecimal) = encoder.encodeLong(value.toLong())
    }

    object FLOAT : BigNumberSerializer.Base {
        /**
         * Parsing the float's string form keeps its short decimal, so 0.1f reads as 0.1, not
         * 0.100000001490116119384765625. NaN or infinity throws NumberFormatException.
         */
        override fun deserialize(decoder: Decoder): BigDecimal = BigDecimal(decoder.decodeFloat().toString())
        override val kind: PrimitiveKind.FLOAT = PrimitiveKind.FLOAT
        override fun serialize(encoder: Encoder, value: BigDecimal) = encoder.encodeFloat(value.toFloat())
    }

    object DOUBLE : Base {
        override fun deserialize(decoder: Decoder): BigDecimal = BigDecimal(decoder.decodeDouble().toString())
        override val kind: PrimitiveKind.DOUBLE = PrimitiveKind.DOUBLE
        override fun serialize(encoder: Encoder, value: BigDecimal) = encoder.encodeDouble(value.toDouble())
    }

    object STRING : Base {
        /**
         * Input that is not a decimal number throws NumberFormatException.
         */
        override fun deserialize(decoder: Decoder): BigDecimal = BigDecimal(decoder.decodeString())
        override val kind: PrimitiveKind.STRING = PrimitiveKind.STRING
        /**
         * toPlainString avoids exponent notation, so a value held as 1E+3 is written as "1000".
         */
        override fun serialize(encoder: Encoder, value: BigDecimal) = encoder.encodeString(value.toPlainString())
    }

}
