package com.taptap.payment.checkout.net.bean

/**
 * A new in-app order: the product (goods open id) and the game's own data for it.
 */
data class CreateOrderRequestBean(
    val item: String,
    val extra: String? = null,
)
