/*
 * Lists the server's per-provider params. Each entry pairs a provider key with params kept as
 * undecoded JSON, and that JSON is null when absent.
 */
package com.taptap.payment.protocol.bean

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

@Serializable
data class ProviderParamsListBean(
    @SerialName("list") val list: List<ProviderParams>? = null,
) {
    @Serializable
    data class ProviderParams(
        @SerialName("provider") val provider: String,
        @SerialName("params") val params: JsonElement? = null,
    )
}
