/*
 * Runs each purchase call as a coroutine in paymentScope and hands the answer to its listener
 * through onMain. launchBillingFlow chains three steps: it creates an order, pays it through
 * TapTapPayment.pay, then either closes the order or fetches it with getOrder. Any throwable
 * reaching a listener is turned into a TapPaymentResult by toResult.
 */
package com.taptap.payment.iap

import android.app.Activity
import com.taptap.payment.checkout.net.bean.CreateOrderRequestBean
import com.taptap.payment.core.api.TapTapPayment
import com.taptap.payment.core.api.TapTapPaymentListener
import com.taptap.payment.core.api.bean.TapTapPayInfoBean
import com.taptap.payment.core.api.pay
import com.taptap.payment.core.utils.paymentScope
import com.taptap.payment.iap.api.BillingFlowParams
import com.taptap.payment.iap.api.FinishPurchaseParams
import com.taptap.payment.iap.api.FinishPurchaseResponseListener
import com.taptap.payment.iap.api.ITapIAP
import com.taptap.payment.iap.api.ProductDetailsResponseListener
import com.taptap.payment.iap.api.PurchaseUpdatedListener
import com.taptap.payment.iap.api.PurchasesResponseListener
import com.taptap.payment.iap.api.QueryProductDetailsParams
import com.taptap.payment.iap.net.IAPNet
import com.taptap.payment.iap.net.getOrder
import com.taptap.payment.iap.net.queryProducts
import com.taptap.payment.protocol.bean.PaymentBusinessType
import com.taptap.payment.protocol.bean.PaymentMethodBean
import com.taptap.payment.protocol.bean.TapPaymentResult
import com.taptap.payment.protocol.bean.TapTapTransaction
import com.taptap.payment.protocol.error.ErrorCode
import com.taptap.payment.protocol.error.PaymentException
import com.taptap.payment.protocol.utils.TapPaymentLoginUtils
import java.io.IOException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The in-app purchase API over IAPNet, made by TapTapPayment.init. clientId names the game to the
 * server. Every answer reaches its listener on the main thread, with a null result on success.
 */
internal class TapTapIAPImpl(private val clientId: String) : ITapIAP {

    override fun launchBillingFlow(
        activity: Activity?,
        params: BillingFlowParams?,
        purchaseUpdatedListener: PurchaseUpdatedListener?
    ): TapPaymentResult? {
        // Only this check answers through the return value. In that case the listener is never
        // called and no order is created.
        if (activity == null || params == null) {
            return PaymentException(ErrorCode.PAYMENT_PARAMS_ERROR, "activity and params are required").to()
        }
        // Work goes to IO threads; an order-creation failure answers the listener at once with a
        // null purchase.
        paymentScope.launch {
            // Create the order, pay it through the payment core, then poll the order until the
            // server has it paid.
            val order = IAPNet.Orders.create(CreateOrderRequestBean(params.productId, params.extra))
                .getOrElse { return@launch onMain { purchaseUpdatedListener?.onPurchaseUpdated(it.toResult(), null) } }
            // Turns the payment listener's callbacks into one awaitable value. It holds null for
            // success or the exception for failure, and only the first completion counts.
            val payFailure = CompletableDeferred<PaymentException?>()
            // The order's id, price and extra become the payment's reference order, price and
            // extra; the merchant id, method hash, method params and description are null.
            TapTapPayment.pay(
                TapTapPayInfoBean(
                    activity, null, order.orderId, PaymentBusinessType.DEFAULT, params.method,
                    PaymentMethodBean.Type.CHECKOUT_PAYMENT, null, null, order.price, null, order.extra,
                ),
                object : TapTapPaymentListener {
                    override fun onCreated(transaction: TapTapTransaction) {}

                    override fun onProcess(transaction: TapTapTransaction) {}

                    override fun onSuccess(transaction: TapTapTransaction) {
                        payFailure.complete(null)
                    }

                    override fun onFailure(transaction: TapTapTransaction?, exception: PaymentException) {
                        payFailure.complete(exception)
                    }
                })
            // Suspends this coroutine until onSuccess or onFailure completes the deferred.
            val failure = payFailure.await()
            // A confirmation failure means the trade was processed but not yet seen as paid, so
            // the order is polled instead of closed. For example, "Trade is not paid" falls
            // through to getOrder, while a cancel closes the order.
            if (failure != null && !failure.isConfirmFailure()) {
                // No trade, or creating or processing it failed (the user's cancel too): the order
                // is closed instead of polled.
                IAPNet.Orders.close(order.orderId)
                return@launch onMain { purchaseUpdatedListener?.onPurchaseUpdated(failure.to(), null) }
            }
            // coroutineScope waits for any child work of getOrder before the result is read.
            val result = coroutineScope { getOrder(order.orderId) }
            // On success the listener gets a null result and the order; on failure it gets the
            // error and no purchase.
            onMain { purchaseUpdatedListener?.onPurchaseUpdated(result.exceptionOrNull()?.toResult(), result.getOrNull()) }
        }
        // Null means the flow started; its outcome arrives later through purchaseUpdatedListener.
        return null
    }

    override fun finishPurchaseAsync(params: FinishPurchaseParams?, listener: FinishPurchaseResponseListener?) {
        if (params == null) {
            // This error reaches the listener on the calling thread, not through onMain.
            listener?.onFinishPurchaseResponse(PaymentException(ErrorCode.PAYMENT_PARAMS_ERROR, "params are required").to(), null)
            return
        }
        paymentScope.launch {
            val result = IAPNet.Orders.finish(params.orderId, params.purchaseToken)
            onMain { listener?.onFinishPurchaseResponse(result.exceptionOrNull()?.toResult(), result.getOrNull()) }
        }
    }

    override fun queryProductDetailsAsync(
        params: QueryProductDetailsParams?,
        productType: String?,
        listener: ProductDetailsResponseListener?
    ) {
        if (params == null) {
            // As in finishPurchaseAsync, a missing params answers synchronously on the caller's
            // thread.
            listener?.onProductDetailsResponse(PaymentException(ErrorCode.PAYMENT_PARAMS_ERROR, "params are required").to(), null)
            return
        }
        paymentScope.launch {
            // The id list is sent as an array together with this game's clientId.
            val result = queryProducts(params.productIds.toTypedArray(), clientId)
            onMain { listener?.onProductDetailsResponse(result.exceptionOrNull()?.toResult(), result.getOrNull()) }
        }
    }

    override fun queryUnfinishedPurchaseAsync(productType: String?, listener: PurchasesResponseListener?) {
        paymentScope.launch {
            // Unfinished orders are looked up for this game and the logged-in user's open id.
            val result = IAPNet.Orders.queryUnfinished(clientId, TapPaymentLoginUtils.getOpenId())
            // A missing list becomes an empty one, so the listener never receives null purchases.
            onMain { listener?.onPurchasesResponse(result.exceptionOrNull()?.toResult(), result.getOrNull()?.list.orEmpty()) }
        }
    }

    /** PaymentManager's failures of a processed trade whose confirmation did not see it paid. */
    private fun PaymentException.isConfirmFailure() =
        message.orEmpty().let { it.startsWith("Confirm Transaction") || it == "Trade is not paid" }

    /**
     * Suspends until the block has run on the main thread, so callers resume only after the
     * listener returns.
     */
    private suspend fun onMain(block: () -> Unit) = withContext(Dispatchers.Main) { block() }

    /**
     * A PaymentException is kept as is; any other throwable is wrapped with itself as the cause.
     * For example, a SocketTimeoutException is an IOException and maps to NETWORK_ERROR, while an
     * IllegalStateException maps to UNKNOWN.
     */
    private fun Throwable.toResult(): TapPaymentResult = (this as? PaymentException
        ?: PaymentException(if (this is IOException) ErrorCode.NETWORK_ERROR else ErrorCode.UNKNOWN, this)).to()
}
