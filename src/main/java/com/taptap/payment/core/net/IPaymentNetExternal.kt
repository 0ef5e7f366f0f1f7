/*
 * Declares the payment server's suspending calls, each returning a Result. Callers read failures
 * from the Result instead of catching them. Cancel, confirmPaid and refund identify a trade by
 * three nullable ids (merchant, transaction, reference order).
 */
package com.taptap.payment.core.net

import com.taptap.payment.core.api.bean.TapTapQueryInfoRequestBean
import com.taptap.payment.core.net.bean.CreateTradeRequestBean
import com.taptap.payment.core.net.bean.CreateTradeResponseBean
import com.taptap.payment.core.net.bean.PaymentConfigBean
import com.taptap.payment.core.net.bean.QueryPayInfoResponseBean
import com.taptap.payment.protocol.bean.ProviderParamsListBean
import com.taptap.payment.protocol.bean.TapTapTransaction

/**
 * The payment server's calls.
 */
interface IPaymentNetExternal {
    /**
     * Authorises a transaction with the payment nonce and answers with the updated transaction.
     */
    suspend fun authorize(transactionId: String, paymentNonce: String): Result<TapTapTransaction>

    suspend fun cancel(
        merchantId: String?,
        transactionId: String?,
        referenceOrderId: String?,
    ): Result<TapTapTransaction>

    /**
     * [timeout] in milliseconds bounds the confirmation, its repeats included.
     */
    suspend fun confirmPaid(
        merchantId: String?,
        transactionId: String?,
        referenceOrderId: String?,
        timeout: Long = CONFIRM_TIMEOUT,
    ): Result<TapTapTransaction>

    /**
     * Sends the body built from a TapTapPayInfoBean plus the provider's trade params.
     */
    suspend fun createTrade(bean: CreateTradeRequestBean): Result<CreateTradeResponseBean>

    suspend fun getPaymentConfig(): Result<PaymentConfigBean>

    suspend fun getProviderParams(): Result<ProviderParamsListBean>

    /**
     * The bean may carry tradePaymentParams set after construction, which feed into the query.
     */
    suspend fun queryPayInfo(bean: TapTapQueryInfoRequestBean): Result<QueryPayInfoResponseBean>

    suspend fun refund(
        merchantId: String?,
        transactionId: String?,
        referenceOrderId: String?,
    ): Result<TapTapTransaction>

    companion object {
        // The default confirmation budget: 10000 ms, or 10 seconds, covering every retry together.
        const val CONFIRM_TIMEOUT = 10000L
    }
}
