/*
 * Fetches an order's detail and accepts it only when the order is paid or completed. getOrder
 * builds a GET to /order/v1/detail with the order id as a query parameter. It wires
 * GetOrderResponseHandler and orderDetailParseTransform into a TapHttpParser and runs the call
 * inside IAPNet.retry. The returned bean's state then decides between passing the Result through
 * and replacing it with a PaymentException.
 */
package com.taptap.payment.iap.net

import com.taptap.payment.protocol.bean.PurchaseInternalBean
import com.taptap.payment.protocol.error.ErrorCode
import com.taptap.payment.protocol.error.PaymentException
import com.taptap.sdk.kit.internal.http.call.TapHttpCall
import com.taptap.sdk.kit.internal.http.hanlder.TapHttpParser
import com.taptap.sdk.kit.internal.http.hanlder.TapHttpRetry
import com.taptap.sdk.kit.internal.json.TapJson
import kotlinx.coroutines.CoroutineScope
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.serializer

// Decodes the order detail payload
private val orderDetailParseTransform: (JsonObject?) -> PurchaseInternalBean? = { data ->
    data?.let { TapJson.json.decodeFromJsonElement(serializer<PurchaseInternalBean>(), it) }
}

internal suspend fun CoroutineScope.getOrder(orderId: String): Result<PurchaseInternalBean> {
    // The block is given to IAPNet.retry along with ORDER_NOT_APPROVED, the same code the block
    // reports for pending or unknown states. A fresh request, handler, parser and call are built
    // every time the block runs.
    return IAPNet.retry(ErrorCode.ORDER_NOT_APPROVED) {
        val param = IAPNet.httpClient.get("/order/v1/detail").addQuery("order_id", orderId)
        val parser = TapHttpParser.SdkDefaultParser<PurchaseInternalBean>(
            GetOrderResponseHandler(),
            orderDetailParseTransform
        )
        val call = TapHttpCall(param, parser, TapHttpRetry.NoneRetry())
        val result = call.enqueueResult()

        if (result.isSuccess) {
            // getOrThrow cannot throw here because isSuccess was checked just above.
            val purchaseBean = result.getOrThrow()
            // PAID or COMPLETED return the original Result. PAYMENT_PENDING or UNKNOWN give
            // ORDER_NOT_APPROVED. Any other state gives ORDER_VERIFY_ERROR, whose message ends
            // with that state's code.
            return@retry when (purchaseBean.state) {
                PurchaseInternalBean.State.PAID,
                PurchaseInternalBean.State.COMPLETED,
                -> {
                    result
                }

                PurchaseInternalBean.State.PAYMENT_PENDING,
                PurchaseInternalBean.State.UNKNOWN,
                -> {
                    Result.failure(
                        PaymentException(
                            ErrorCode.ORDER_NOT_APPROVED,
                            "Confirm Purchase didn't Pay "
                        )
                    )
                }

                else -> {
                    Result.failure(
                        PaymentException(
                            ErrorCode.ORDER_VERIFY_ERROR,
                            "Confirm Purchase status error, status:${purchaseBean.state.code}"
                        )
                    )
                }
            }
        } else {
            // A failed call, including one mapped by GetOrderResponseHandler, is returned
            // unchanged without a state check.
            return@retry result
        }
    }
}
