/*
 * Decodes the trade-creation answer. Both fields default to null, so a body missing either still
 * decodes, and the provider params stay raw JSON.
 */
package com.taptap.payment.core.net.bean

import com.taptap.payment.protocol.bean.TapTapTransaction
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

@Serializable
data class CreateTradeResponseBean(
    @SerialName("transaction") val transaction: TapTapTransaction? = null,
    @SerialName("provider_params") val providerParams: JsonElement? = null,
)
