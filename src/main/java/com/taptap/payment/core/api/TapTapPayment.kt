/*
 * Sets up the payment framework and exposes the calls games use to pay, cancel and confirm orders.
 * init must run first: it hands the network implementation to PaymentNetProxy, initializes
 * PaymentManager with the context, then builds iap. pay queues its work on paymentScope and
 * reports only through the listener. The cancel and confirm calls are suspend functions that
 * reduce the network result to success or failure.
 */
package com.taptap.payment.core.api

import android.app.Activity
import android.content.Context

import com.taptap.payment.core.api.bean.TapTapQueryInfoRequestBean
import com.taptap.payment.core.net.IPaymentNetExternal
import com.taptap.payment.core.net.impl.PaymentNetProxy
import com.taptap.payment.core.payments.PaymentManager
import com.taptap.payment.core.utils.paymentScope
import com.taptap.payment.iap.TapTapIAPImpl
import com.taptap.payment.iap.api.ITapIAP
import com.taptap.payment.protocol.IPayment

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * TapTap 支付
 */
object TapTapPayment {

    /**
     * In-app purchases; set by init.
     */
    lateinit var iap: ITapIAP
        /**
         * Only init assigns this; reading it before init throws
         * UninitializedPropertyAccessException.
         */
        private set

    /**
     * 初始化支付框架
     */
    internal fun init(context: Context, paymentNetInstance: IPaymentNetExternal) {
        //初始化网络框架
        PaymentNetProxy.init(paymentNetInstance)
        //初始化支付框架
        PaymentManager.init(context)
        iap = TapTapIAPImpl(context.packageName)
    }

    fun registerPayment(payment: IPayment){
        PaymentManager.registerPayment(payment)
    }

    fun isPaymentMethodSupported(method: String): Boolean{
        return PaymentManager.isPaymentMethodSupported(method)
    }

    /**
     * 查询商品信息之后进行支付
     */
    fun pay(
        activity: Activity,
        queryInfoRequestBean: TapTapQueryInfoRequestBean,
        listener: TapTapPaymentListener
    ) {
        // pay returns at once; the coroutine runs on the IO dispatcher and refreshes config before
        // paying, so the payment sees the latest config.
        paymentScope.launch(Dispatchers.IO) {
            PaymentManager.refreshConfig()
            PaymentManager.pay(activity, queryInfoRequestBean, listener)
        }
    }


    /**
     * 取消订单
     * @param transactionId 业务订单id
     */
    suspend fun cancelTransaction(transactionId: String?, payerId: String?,token:String?): Result<Boolean> {
        // PaymentNetProxy takes payerId before transactionId, unlike this method's parameter
        // order.
        val result = PaymentNetProxy.cancel(payerId, transactionId, token)
        // A failure is returned with its original exception; any success value is dropped and
        // becomes true.
        val exception = result.exceptionOrNull()
        if (exception != null) {
            return Result.failure(exception)
        }
        return Result.success(true)
    }

    /**
     * 手动确认订单
     * @param transactionId 业务订单id
     */
    suspend fun confirmTransaction(transactionId: String?, payerId: String?,token:String?): Result<Boolean> {
        // Result handling matches cancelTransaction.
        val result = PaymentNetProxy.confirmPaid(payerId, transactionId, token)
        val exception = result.exceptionOrNull()
        if (exception != null) {
            return Result.failure(exception)
        }
        return Result.success(true)
    }
}
