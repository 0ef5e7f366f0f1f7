package com.taptap.payment.iap.api.bean

import com.taptap.payment.protocol.bean.TapTapTransaction
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A product of the game's catalogue; its type is one of ITapIAP.ProductType.
 */
@Serializable
data class ProductDetailInternalBean(
    @SerialName("id") val productId: String,
    @SerialName("type") val productType: String? = null,
    @SerialName("name") val name: String? = null,
    @SerialName("description") val description: String? = null,
    @SerialName("price") val price: TapTapTransaction.Price,
)
