package com.taptap.payment.protocol.bean

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The game the products belong to, as the server names it.
 */
@Serializable
data class AppInfoBean(
    @SerialName("client_id") val clientId: String? = null,
    @SerialName("name") val name: String? = null,
)
