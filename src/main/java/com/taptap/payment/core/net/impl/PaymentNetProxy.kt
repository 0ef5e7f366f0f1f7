/*
 * Routes the payment network calls, from authorization, cancel, confirm and refund to trade
 * creation, config, provider params and pay-info queries, to a single delegate supplied through
 * init. The singleton keeps that delegate as shared state, and each forwarding method reads the
 * lateinit field, so init must run first or the call throws UninitializedPropertyAccessException.
 * Results and failures come back from the delegate unchanged.
 */
package com.taptap.payment.core.net.impl

import com.taptap.payment.core.api.bean.TapTapQueryInfoRequestBean
import com.taptap.payment.core.net.IPaymentNetExternal
import com.taptap.payment.core.net.bean.CreateTradeRequestBean
import com.taptap.payment.core.net.bean.CreateTradeResponseBean
import com.taptap.payment.core.net.bean.PaymentConfigBean
import com.taptap.payment.core.net.bean.QueryPayInfoResponseBean
import com.taptap.payment.protocol.bean.ProviderParamsListBean
import com.taptap.payment.protocol.bean.TapTapTransaction

object PaymentNetProxy : IPaymentNetExternal {
    /**
     * Assigned only in init; a later init replaces it, redirecting all subsequent calls.
     */
    private lateinit var paymentNetInstance: IPaymentNetExternal

    override suspend fun authorize(
        transactionId: String,
        paymentNonce: String,
    ): Result<TapTapTransaction> = paymentNetInstance.authorize(transactionId, paymentNonce)

    override suspend fun cancel(
        merchantId: String?,
        transactionId: String?,
        referenceOrderId: String?,
    ): Result<TapTapTransaction> = paymentNetInstance.cancel(merchantId, transactionId, referenceOrderId)

    /**
     * The timeout value goes through untouched; its unit is decided by the delegate.
     */
    override suspend fun confirmPaid(
        merchantId: String?,
        transactionId: String?,
        referenceOrderId: String?,
        timeout: Long,
    ): Result<TapTapTransaction> = paymentNetInstance.confirmPaid(merchantId, transactionId, referenceOrderId, timeout)

    override suspend fun createTrade(bean: CreateTradeRequestBean): Result<CreateTradeResponseBean> = paymentNetInstance.createTrade(bean)

    override suspend fun getPaymentConfig(): Result<PaymentConfigBean> = paymentNetInstance.getPaymentConfig()

    override suspend fun getProviderParams(): Result<ProviderParamsListBean> = paymentNetInstance.getProviderParams()

    /**
     * Internal, so only this module can install the delegate; no guard stops it being called
     * twice.
     */
    internal fun init(paymentNetInstance: IPaymentNetExternal) {
        this.paymentNetInstance = paymentNetInstance
    }

    override suspend fun queryPayInfo(bean: TapTapQueryInfoRequestBean): Result<QueryPayInfoResponseBean> = paymentNetInstance.queryPayInfo(bean)

    override suspend fun refund(
        merchantId: String?,
        transactionId: String?,
        referenceOrderId: String?,
    ): Result<TapTapTransaction> = paymentNetInstance.refund(merchantId, transactionId, referenceOrderId)
}
