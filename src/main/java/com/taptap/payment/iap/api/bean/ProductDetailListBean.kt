package com.taptap.payment.iap.api.bean

import com.taptap.payment.protocol.bean.AppInfoBean
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The products found for a query, the ids that have no product, and the game they belong to.
 */
@Serializable
data class ProductDetailListBean(
    @SerialName("list") val list: List<ProductDetailInternalBean>? = null,
    @SerialName("unavailable_product_ids") val unavailableProductIds: List<String>? = null,
    @SerialName("app_info") val appInfo: AppInfoBean? = null,
)
