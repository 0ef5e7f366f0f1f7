package com.taptap.payment.iap.api

import com.taptap.payment.iap.api.bean.ProductDetailListBean
import com.taptap.payment.protocol.bean.PurchaseInternalBean
import com.taptap.payment.protocol.bean.TapPaymentResult

/*
 * The answers of ITapIAP, called on the main thread. As with launchBillingFlow, a null result
 * means success; otherwise it tells what failed.
 */

fun interface PurchaseUpdatedListener {
    fun onPurchaseUpdated(result: TapPaymentResult?, purchase: PurchaseInternalBean?)
}

fun interface FinishPurchaseResponseListener {
    fun onFinishPurchaseResponse(result: TapPaymentResult?, purchase: PurchaseInternalBean?)
}

fun interface ProductDetailsResponseListener {
    fun onProductDetailsResponse(result: TapPaymentResult?, productDetails: ProductDetailListBean?)
}

fun interface PurchasesResponseListener {
    fun onPurchasesResponse(result: TapPaymentResult?, purchases: List<PurchaseInternalBean>)
}
