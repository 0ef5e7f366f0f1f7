package com.taptap.payment.core.net.bean

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The server's payment methods, each mapped to the provider that pays it.
 */
@Serializable
data class PaymentConfigBean(
    @SerialName("methods") val methods: Map<String, ProviderInfo> = emptyMap(),
) {
    @Serializable
    data class ProviderInfo(
        @SerialName("provider") val provider: String,
        @SerialName("is_generic") val isGeneric: Boolean = false,
    )
}
