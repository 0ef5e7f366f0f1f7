package com.taptap.payment.checkout.net.bean

import com.taptap.payment.protocol.bean.PurchaseInternalBean
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The user's paid orders that were not finished yet.
 */
@Serializable
data class UnfinishedOrderListBean(
    @SerialName("list") val list: List<PurchaseInternalBean>? = null,
)
