/*
 * Builds and sends the payment backend requests for products and orders, turning a path plus query
 * values or a JSON body into a TapHttpCall and awaiting it as a Result. All requests share one
 * lazily created TapHttp client. newPaymentCall pairs the failure handler chosen by paymentReader
 * for the expected type with a JSON decoder for that type. Order lookup is wrapped in retry and a
 * timeout, and handleFailedResult maps a server error body onto PaymentException codes.
 */
package com.taptap.payment.iap.net

import android.text.TextUtils
import com.taptap.payment.checkout.net.bean.CreateOrderRequestBean
import com.taptap.payment.checkout.net.bean.UnfinishedOrderListBean
import com.taptap.payment.iap.api.bean.ProductDetailListBean
import com.taptap.payment.protocol.bean.PurchaseInternalBean
import com.taptap.payment.protocol.error.ErrorCode
import com.taptap.payment.protocol.error.PaymentException
import com.taptap.payment.protocol.utils.TapPaymentLoginUtils
import com.taptap.sdk.kit.internal.bean.TapHttpResponseError
import com.taptap.sdk.kit.internal.http.TapHttp
import com.taptap.sdk.kit.internal.http.call.TapHttpCall
import com.taptap.sdk.kit.internal.http.hanlder.TapHttpParser
import com.taptap.sdk.kit.internal.http.hanlder.TapHttpRetry
import com.taptap.sdk.kit.internal.http.hanlder.ITapHttpResponseHandler
import com.taptap.sdk.kit.internal.http.param.AbsTapHttpParam
import com.taptap.sdk.kit.internal.json.TapJson
import java.io.IOException
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.decodeFromJsonElement
import org.json.JSONObject

internal object IAPNet {

    /**
     * LazyThreadSafetyMode.NONE does no locking, so two threads reading this at the same moment
     * could each create a client.
     */
    val httpClient: TapHttp by lazy(LazyThreadSafetyMode.NONE) {
        createHttpClient()
    }

    private fun createHttpClient() = TapHttp.create()

    /** The failure handler for an answer read as T. */
    @Suppress("UNCHECKED_CAST")
    inline fun <reified T : Any> paymentReader(): ITapHttpResponseHandler<T> = when (T::class) {
        // The match is on the exact class, so a subclass of a listed bean falls through to
        // PaymentCallResponseHandler.
        ProductDetailListBean::class -> ProductsResponseHandler()
        PurchaseInternalBean::class -> PurchaseResponseHandler()
        UnfinishedOrderListBean::class -> UnfinishedOrdersResponseHandler()
        JsonElement::class -> OrdersResponseHandler()
        else -> PaymentCallResponseHandler()
    } as ITapHttpResponseHandler<T>

    /**
     * The receiver is the fully built request. The parser decodes the JSON element into T with
     * TapJson. NoneRetry means the HTTP layer never repeats the call, so any repetition comes from
     * retry below.
     */
    inline fun <reified T : Any> AbsTapHttpParam<*>.newPaymentCall() =
        TapHttpCall<T>(
            this,
            TapHttpParser.SdkDefaultParser(paymentReader<T>(), { TapJson.json.decodeFromJsonElement<T>(it) }),
            TapHttpRetry.NoneRetry()
        )

    object Products {

        // Ids are joined with commas, so ["a","b"] is sent as "a,b". A null clientId is sent as an
        // empty string.
        suspend fun queryBatch(
            productIds: Array<String>, clientId: String?
        ) = httpClient.get("/iap/v1/products")
            .addQuery("product_ids", productIds.joinToString(","))
            .addQuery("client_id", clientId ?: "")
            .addQuery("open_id", TapPaymentLoginUtils.getOpenId())
            .run {
                newPaymentCall<ProductDetailListBean>()
            }.enqueueResult()

        suspend fun query(
            productIds: Array<String>, clientId: String?
        ): Result<ProductDetailListBean> = coroutineScope {
            // coroutineScope adds no work of its own here; the result is exactly what queryBatch
            // returns.
            queryBatch(productIds, clientId)
        }
    }

    object Orders {

        suspend fun get(
            orderId: String,
            timeout: Long = 10000L,
        ): Result<PurchaseInternalBean> {
            // If the retries together take longer than timeout milliseconds (10000 by default),
            // this yields null, which becomes an ORDER_VERIFY_ERROR failure.
            return withTimeoutOrNull(timeout) {
                // The lookup is repeated while the server answers ORDER_NOT_APPROVED or the call
                // fails with an IOException.
                retry(ErrorCode.ORDER_NOT_APPROVED) {
                    httpClient.get("/order/v1/get")
                        .addQuery("order_id", orderId)
                        .addQuery("include_bind_items", false.toString())
                        .run {
                            newPaymentCall<PurchaseInternalBean>()
                        }.enqueueResult()
                }
            } ?: Result.failure(
                PaymentException(
                    ErrorCode.ORDER_VERIFY_ERROR, "Confirm Purchase timeout",
                )
            )
        }

        suspend fun close(orderId: String) = httpClient.postJson(
            "/order/v1/close"
        ).addBody(JSONObject().apply {
            put("order_id", orderId)
        }).run {
            // The answer is read as a raw JsonElement, so failures go through
            // OrdersResponseHandler and success carries no typed bean.
            newPaymentCall<JsonElement>()
        }.enqueueResult()

        suspend fun create(
            createParams: CreateOrderRequestBean,
        ) = JSONObject().apply {
            put("goods_open_id", createParams.item)
            // extra is sent only when it is non-null and non-empty. The elvis fallback only
            // satisfies the nullable type.
            if (!TextUtils.isEmpty(createParams.extra)) {
                put("extra", createParams.extra ?: "")
            }
        }.let {
            httpClient.postJson("/order/v2/create").addBody(it)
        }.run {
            newPaymentCall<PurchaseInternalBean>()
        }.enqueueResult()

        suspend fun finish(
            orderId: String, purchaseToken: String,
        ): Result<PurchaseInternalBean> {
            return httpClient.postJson("/order/v1/finish")
                .addBody(JSONObject().apply {
                    put("order_id", orderId)
                    put("purchase_token", purchaseToken)
                }).run {
                    newPaymentCall<PurchaseInternalBean>()
                }.enqueueResult()
        }

        suspend fun queryUnfinished(
            clientId: String, openId: String
        ) = httpClient.get("/order/v1/unfinished-list")
            .addQuery("client_id", clientId)
            .addQuery("open_id", openId)
            .run {
                newPaymentCall<UnfinishedOrderListBean>()
            }.enqueueResult()
    }

    /**
     * A null error means no error body could be read, which is reported as INTERNAL_SERVER_ERROR.
     */
    fun handleFailedResult(error: TapHttpResponseError?): Throwable {
        if (error == null) {
            return PaymentException(
                ErrorCode.INTERNAL_SERVER_ERROR,
                "Serialization exception, perhaps you should upgrade your version of TapPayment SDK."
            )
        }
        val errorType = when (error.error) {
            "invalid_time" -> ErrorCode.TIME_NOT_SYNC
            "access_denied" -> ErrorCode.NOT_LOGIN
            "business_code_error" -> {
                // The numeric code is looked up with ErrorCode.fromInt, using -1 when the code is
                // absent. NETWORK_ERROR is used when fromInt returns null.
                ErrorCode.fromInt(
                    error.code ?: -1
                ) ?: ErrorCode.NETWORK_ERROR
            }

            else -> ErrorCode.INTERNAL_SERVER_ERROR
        }
        return PaymentException(
            errorType,
            error.msg ?: ""
        )
    }

    // Runs the call up to four times; waits with a growing delay after IO errors or the given error code.
    suspend fun <T> retry(
        code: ErrorCode? = null,
        function: suspend () -> Result<T>
    ): Result<T> {
        // Holds the last attempt's outcome so the final failure can be returned after the loop.
        var result: Result<T>? = null
        var delay = 1000L
        val factor = 2.0
        val maxDelay = 2_000L
        val maxAttempt = 4
        // Success returns at once. A failure with the given code, or with an IOException, waits
        // first: 1000 ms, then 2000 ms, since 1000 × 2 = 2000 is already the cap, and 2000 ms each
        // time after that. Any other failure is retried immediately with no wait.
        repeat(maxAttempt) { attempt ->
            val callResult = function()
            result = callResult

            if (callResult.isSuccess) {
                return callResult
            }
            if (callResult.isFailure) {
                val e = callResult.exceptionOrNull()
                val matchesCode = code != null && e is PaymentException && e.code == code
                val isIO = e is IOException
                if (matchesCode || isIO) {
                    delay(delay)
                    delay = (delay * factor).toLong().coerceAtMost(maxDelay)
                }
            }
        }
        return result ?: Result.failure(
            PaymentException(
                ErrorCode.NETWORK_ERROR, "Network error"
            )
        )
    }
}
