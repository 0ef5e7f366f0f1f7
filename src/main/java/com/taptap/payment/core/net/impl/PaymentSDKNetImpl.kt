/*
 * Turns the payment SDK's network calls into Result values for checkout endpoints: confirm,
 * refund, cancel, authorize, payment config, pay info, provider params and trade creation. Each
 * method builds a request on the shared TapHttp client, attaches a JSON body where needed, and
 * wraps it with newPaymentCall. Successful responses are decoded into the requested type, while
 * failed ones become a PaymentException through handleFailedResult. confirmPaid and authorize run
 * their request inside retry keyed on ORDER_NOT_APPROVED, and confirmPaid also bounds the whole
 * loop with a timeout.
 */
package com.taptap.payment.core.net.impl

import android.text.TextUtils
import com.taptap.payment.core.api.bean.TapTapQueryInfoRequestBean
import com.taptap.payment.core.net.IPaymentNetExternal
import com.taptap.payment.core.net.bean.CreateTradeRequestBean
import com.taptap.payment.core.net.bean.CreateTradeResponseBean
import com.taptap.payment.core.net.bean.PaymentConfigBean
import com.taptap.payment.core.net.bean.QueryPayInfoResponseBean
import com.taptap.payment.iap.net.IAPNet.retry
import com.taptap.payment.protocol.bean.ProviderParamsListBean
import com.taptap.payment.protocol.bean.TapTapTransaction
import com.taptap.payment.protocol.error.ErrorCode
import com.taptap.payment.protocol.error.PaymentException
import com.taptap.sdk.kit.internal.bean.TapHttpResponse
import com.taptap.sdk.kit.internal.bean.TapHttpResponseError
import com.taptap.sdk.kit.internal.http.TapHttp
import com.taptap.sdk.kit.internal.http.call.TapHttpCall
import com.taptap.sdk.kit.internal.http.hanlder.ITapHttpResponseHandler
import com.taptap.sdk.kit.internal.http.hanlder.TapHttpParser
import com.taptap.sdk.kit.internal.http.hanlder.TapHttpRetry
import com.taptap.sdk.kit.internal.http.param.AbsTapHttpParam
import com.taptap.sdk.kit.internal.json.TapJson
import com.taptap.sdk.kit.internal.loge
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.decodeFromJsonElement
import org.json.JSONObject

class PaymentSDKNetImpl : IPaymentNetExternal {

    /**
     * Created on first access with LazyThreadSafetyMode.NONE, so initialization takes no lock;
     * every method below shares this one client.
     */
    val httpClient: TapHttp by lazy(LazyThreadSafetyMode.NONE) {
        TapHttp.create()
    }

    /**
     * Inline and reified so T is still known at runtime for decodeFromJsonElement. Failures are
     * built by handleResponse, and successes are decoded by the parser lambda. Each call gets its
     * own handler and parser instance.
     */
    inline fun <reified T> AbsTapHttpParam<*>.newPaymentCall(): TapHttpCall<T> {
        val responseHandler = object : ITapHttpResponseHandler<T> {
            // null means the response succeeded and is left to the parser
            override fun handleResponse(response: TapHttpResponse<JsonObject>?): Result<T>? {
                // A null response or a null success flag falls to the else branch and yields the
                // same generic INTERNAL_SERVER_ERROR as an undecodable error body.
                return when (response?.success) {
                    true -> null
                    false -> {
                        // The failure payload is read as TapHttpResponseError. A missing body or a
                        // decode exception (which is logged) leaves errorResponse null.
                        val errorResponse =
                            when (val data = response.data) {
                                null -> null
                                else -> try {
                                    TapJson.json.decodeFromJsonElement<TapHttpResponseError>(
                                        data
                                    )
                                } catch (e: Exception) {
                                    loge("TapJson", throwable = e)
                                    null
                                }
                            }

                        when (errorResponse) {
                            null -> Result.failure(
                                PaymentException(
                                    ErrorCode.INTERNAL_SERVER_ERROR,
                                    "Unknown error",
                                )
                            )

                            else -> Result.failure(handleFailedResult(errorResponse))
                        }
                    }

                    else -> Result.failure(
                        PaymentException(
                            ErrorCode.INTERNAL_SERVER_ERROR,
                            "Unknown error",
                        )
                    )
                }
            }
        }
        // NoneRetry means the HTTP layer does not repeat the request; repetition happens only
        // where callers wrap it in retry.
        return TapHttpCall(
            this@newPaymentCall,
            TapHttpParser.SdkDefaultParser(
                responseHandler,
                { data -> TapJson.json.decodeFromJsonElement<T>(data) },
            ),
            TapHttpRetry.NoneRetry(),
        )
    }

    override suspend fun confirmPaid(
        merchantId: String?,
        transactionId: String?,
        referenceOrderId: String?,
        timeout: Long,
    ): Result<TapTapTransaction> {
        // Only null is rejected here. A blank id passes this check but is then left out of the
        // body by the isNullOrBlank guards below.
        if (transactionId == null && referenceOrderId == null) {
            return Result.failure(
                PaymentException(
                    ErrorCode.PAYMENT_PARAMS_ERROR,
                    "Confirm Purchase transactionId and referenceOrderId is null",
                )
            )
        }

        // The timeout covers every retry attempt together. If it elapses, result is null and the
        // method reports ORDER_VERIFY_ERROR "Confirm Purchase timeout".
        val result = withTimeoutOrNull(timeout) {
            // The body and call are rebuilt inside the block, so each attempt sends a fresh
            // request. PROCESSING is mapped below to ORDER_NOT_APPROVED, the same code handed to
            // retry.
            retry(ErrorCode.ORDER_NOT_APPROVED) {
                val param = httpClient.postJson(
                    "/checkout/v1/confirm",
                ).addBody(
                    JSONObject().apply {
                        // Only non-blank values are sent; for example, merchantId "  " produces no
                        // merchant_id key.
                        if (!merchantId.isNullOrBlank()) {
                            put("merchant_id", merchantId)
                        }

                        if (!transactionId.isNullOrBlank()) {
                            put("transaction_id", transactionId)
                        }

                        if (!referenceOrderId.isNullOrBlank()) {
                            put("reference_order_id", referenceOrderId)
                        }
                    }
                )

                // Transport or server errors come back as failures already shaped by
                // newPaymentCall and pass through unchanged in the else branch.
                val callResult = param.newPaymentCall<TapTapTransaction>().enqueueResult()

                when {
                    callResult.isSuccess -> {
                        val transaction = callResult.getOrThrow()
                        // A call can succeed at HTTP level yet still fail here. Only SUCCESS is
                        // returned as is, and any other status besides PROCESSING becomes
                        // ORDER_VERIFY_ERROR with its status code in the message.
                        when (transaction.status) {
                            TapTapTransaction.TransactionState.SUCCESS -> callResult
                            TapTapTransaction.TransactionState.PROCESSING -> Result.failure(
                                PaymentException(
                                    ErrorCode.ORDER_NOT_APPROVED,
                                    "Confirm Transaction processing",
                                )
                            )

                            else -> Result.failure(
                                PaymentException(
                                    ErrorCode.ORDER_VERIFY_ERROR,
                                    "Confirm Transaction status error, status:${transaction.status.code}",
                                )
                            )
                        }
                    }

                    else -> callResult
                }
            }
        }
        return result
            ?: Result.failure(
                PaymentException(
                    ErrorCode.ORDER_VERIFY_ERROR,
                    "Confirm Purchase timeout"
                )
            )
    }

    /**
     * Same body rules as confirmPaid, but with no null check on the ids, no retry and no status
     * check; the decoded transaction is returned whatever its state.
     */
    override suspend fun refund(
        merchantId: String?,
        transactionId: String?,
        referenceOrderId: String?,
    ): Result<TapTapTransaction> {
        val param = httpClient.postJson(
            "/checkout/v1/refund",
        ).addBody(
            JSONObject().apply {
                if (!merchantId.isNullOrBlank()) {
                    put("merchant_id", merchantId)
                }

                if (!transactionId.isNullOrBlank()) {
                    put("transaction_id", transactionId)
                }

                if (!referenceOrderId.isNullOrBlank()) {
                    put("reference_order_id", referenceOrderId)
                }
            }
        )

        return param.newPaymentCall<TapTapTransaction>().enqueueResult()
    }

    /**
     * Mirrors refund against the cancel endpoint: blank fields are omitted, and the transaction is
     * returned without inspecting its status.
     */
    override suspend fun cancel(
        merchantId: String?,
        transactionId: String?,
        referenceOrderId: String?,
    ): Result<TapTapTransaction> {
        val param = httpClient.postJson(
            "/checkout/v1/cancel",
        ).addBody(
            JSONObject().apply {
                if (!merchantId.isNullOrBlank()) {
                    put("merchant_id", merchantId)
                }

                if (!transactionId.isNullOrBlank()) {
                    put("transaction_id", transactionId)
                }

                if (!referenceOrderId.isNullOrBlank()) {
                    put("reference_order_id", referenceOrderId)
                }
            }
        )

        return param.newPaymentCall<TapTapTransaction>().enqueueResult()
    }

    override suspend fun authorize(
        transactionId: String,
        paymentNonce: String,
    ): Result<TapTapTransaction> {
        // Retried with ORDER_NOT_APPROVED like confirmPaid, but without a timeout or status
        // mapping, so the transaction is returned whatever its status. Both fields are sent
        // unconditionally.
        return retry(ErrorCode.ORDER_NOT_APPROVED) {
            val param = httpClient.postJson(
                "/checkout/v1/authorize",
            ).addBody(
                JSONObject().apply {
                    put("transaction_id", transactionId)
                    put("params_nonce", paymentNonce)
                }
            )

            param.newPaymentCall<TapTapTransaction>().enqueueResult()
        }
    }

    /**
     * Plain GET with no body; the response is decoded straight into PaymentConfigBean.
     */
    override suspend fun getPaymentConfig(): Result<PaymentConfigBean> {
        val param = httpClient.get(
            "/checkout/v1/payments-config",
        )

        return param.newPaymentCall<PaymentConfigBean>().enqueueResult()
    }

    override suspend fun queryPayInfo(bean: TapTapQueryInfoRequestBean): Result<QueryPayInfoResponseBean> {

        val param = httpClient.postJson(
            "/checkout/v1/pay",
        ).addBody(
            JSONObject().apply {
                // transaction_id is always put. The optional fields that follow are added only
                // when non-empty, or non-null for methodType.
                put("transaction_id", bean.transactionId)
                if (!TextUtils.isEmpty(bean.method)) {
                    put("method", bean.method)
                }

                if (bean.methodType != null) {
                    put("method_type", bean.methodType)
                }

                if (!TextUtils.isEmpty(bean.methodHash)) {
                    put("method_hash", bean.methodHash)
                }

                // A null tradePaymentParams makes deviceData null, isNullOrEmpty true and the
                // condition false, so device_data is skipped.
                if (bean.tradePaymentParams?.deviceData.isNullOrEmpty().not()) {
                    put("device_data", bean.tradePaymentParams?.deviceData)
                }

                if (bean.tradePaymentParams?.returnUrl.isNullOrEmpty().not()) {
                    put("params_return_url", bean.tradePaymentParams?.returnUrl)
                }
            }
        )

        return param.newPaymentCall<QueryPayInfoResponseBean>().enqueueResult()
    }

    /**
     * Plain GET; the decoded ProviderParamsListBean is returned without further checks.
     */
    override suspend fun getProviderParams(): Result<ProviderParamsListBean> {
        val param = httpClient.get(
            "/checkout/v1/params",
        )

        return param.newPaymentCall<ProviderParamsListBean>().enqueueResult()
    }

    override suspend fun createTrade(bean: CreateTradeRequestBean): Result<CreateTradeResponseBean> {
        val param = httpClient.postJson(
            "/checkout/v1/create",
        ).addBody(
            JSONObject().apply {
                // merchant_id and description fall back to an empty string, so those keys are
                // always present even when the bean has no value.
                put("merchant_id", bean.merchantId ?: "")
                put("reference_order_id", bean.referenceOrderId)
                // type is sent as the enum constant's name string.
                put("type", bean.type.name)
                put("method", bean.method)
                put("method_type", bean.methodType)
                // price is serialized with kotlinx.serialization and reparsed into an org.json
                // JSONObject so it is nested as an object, not as a string. On failure the error
                // is logged and null is put, which org.json treats as removing the key.
                put("price", try {
                    JSONObject(TapJson.json.encodeToString(bean.price))
                } catch (e: Exception) {
                    loge("TapJson", throwable = e)
                    null
                })
                put("description", bean.description ?: "")
                put("extra", bean.extra ?: "")

                // These three optional fields are sent only when non-empty, using
                // TextUtils.isEmpty.
                if (!TextUtils.isEmpty(bean.methodHash)) {
                    put("method_hash", bean.methodHash)
                }

                if (!TextUtils.isEmpty(bean.deviceData)) {
                    put("device_data", bean.deviceData)
                }

                if (!TextUtils.isEmpty(bean.paramsReturnUrl)) {
                    put("params_return_url", bean.paramsReturnUrl)
                }
            }
        )

        return param.newPaymentCall<CreateTradeResponseBean>().enqueueResult()
    }

    /**
     * Maps the server's error string to an ErrorCode and uses msg as the message, or "" when msg
     * is null. For business_code_error, code 7 becomes ErrorCode.fromInt(7); a null code is looked
     * up as -1. If fromInt finds no match, NETWORK_ERROR is used. Unrecognized error strings
     * become INTERNAL_SERVER_ERROR.
     */
    fun handleFailedResult(errorResponse: TapHttpResponseError?): Throwable {
        return when (errorResponse) {
            null -> PaymentException(
                ErrorCode.INTERNAL_SERVER_ERROR,
                "Serialization exception, perhaps you should upgrade your version of TapPayment SDK.",
            )

            else -> PaymentException(
                code = when (errorResponse.error) {
                    "invalid_time" -> ErrorCode.TIME_NOT_SYNC
                    "access_denied" -> ErrorCode.NOT_LOGIN
                    "business_code_error" -> ErrorCode.fromInt(errorResponse.code ?: -1)
                        ?: ErrorCode.NETWORK_ERROR

                    else -> ErrorCode.INTERNAL_SERVER_ERROR
                },
                message = errorResponse.msg ?: "",
            )
        }
    }
}
