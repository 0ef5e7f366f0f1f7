package com.taptap.payment.iap.api

/**
 * Buys one product; method is the payment method to pay with (as TapTapPayment names them) and
 * extra is the game's own data kept with the order.
 */
class BillingFlowParams @JvmOverloads constructor(
    val productId: String,
    val method: String,
    val extra: String? = null,
)

/** Finishes a paid purchase: its order id and purchase token. */
class FinishPurchaseParams(
    val orderId: String,
    val purchaseToken: String,
)

/** The products to look up, by id. */
class QueryProductDetailsParams(
    val productIds: List<String>,
)
