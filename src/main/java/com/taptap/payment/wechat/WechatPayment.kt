/*
 * Pays WeChat methods. setParams keeps the app id, register holds the paying activity, and
 * getTradeCreationParams supplies the H5 return URL. processPayment publishes a callback through
 * WechatHandler and resultCallback, then opens either the H5 page or a request to the WeChat app
 * on the main thread. It suspends until the callback or the install check completes the result,
 * and clears the callback however it ends.
 */
package com.taptap.payment.wechat

import android.app.Activity
import android.content.Intent
import com.taptap.payment.protocol.IPayment
import com.taptap.payment.protocol.bean.ProcessPaymentParamsBean
import com.taptap.payment.protocol.bean.TapTapTransaction
import com.taptap.payment.protocol.bean.TradePaymentParamsBean
import com.taptap.payment.protocol.config.TapPaymentConfig
import com.taptap.payment.protocol.error.ErrorCode
import com.taptap.payment.protocol.error.PaymentException
import com.taptap.sdk.servicemanager.annotation.Service
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import java.lang.ref.WeakReference
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

/**
 * The "wechat_pay" provider: "wechat_pay_h5" pays on the server's H5 page in WechatH5PayActivity,
 * the other methods in the WeChat app. The payment waits until the callback ends it.
 */
@Service
class WechatPayment : IPayment {
    override val provider: String = "wechat_pay"

    /**
     * Used both to create the WeChat API and in the PayReq.
     */
    private var appId: String? = null
    /**
     * Weak, so this provider does not keep a finished activity alive; if the activity is gone,
     * processPayment fails.
     */
    private var activity: WeakReference<Activity?> = WeakReference(null)

    companion object {
        private const val METHOD_H5 = "wechat_pay_h5"
        // Non-null only while processPayment waits; getWechatResultCallback reads it.
        internal var resultCallback: WechatPayResultCallback? = null

        /**
         * Where the H5 page returns when the payment ends; sent as the trade's return URL.
         */
        fun createResultUrl(): String = "${TapPaymentConfig.INSTANCE.webUrl}/payment/wechat/result"
    }

    override fun setParams(params: JsonElement?) {
        // If the params have no "app_id", the earlier value is kept.
        appId = params.string("app_id") ?: appId
    }

    override fun getTradeCreationParams(): TradePaymentParamsBean = TradePaymentParamsBean(returnUrl = createResultUrl())

    override fun register(activity: Activity) {
        this.activity = WeakReference(activity)
    }

    override fun preparePayment() {
    }

    override suspend fun processPayment(
        transaction: TapTapTransaction,
        params: ProcessPaymentParamsBean
    ): Result<Unit> {
        // Fails at once if register was never called or the activity has been collected.
        val activity = activity.get()
            ?: return Result.failure(PaymentException(ErrorCode.PAYMENT_FAILED, "No activity for WeChat pay"))
        // Completed at most once; later complete calls are ignored, so whichever answer comes
        // first wins.
        val result = CompletableDeferred<Result<Unit>>()
        val callback = object : WechatPayResultCallback {
            override fun onResponse(resp: BaseResp?) {
                // A null resp or any code other than OK or user-cancel becomes PAYMENT_FAILED; a
                // cancel becomes PAYMENT_CANCEL.
                result.complete(
                    when (resp?.errCode) {
                        BaseResp.ErrCode.ERR_OK -> Result.success(Unit)
                        BaseResp.ErrCode.ERR_USER_CANCEL -> Result.failure(PaymentException(ErrorCode.PAYMENT_CANCEL, resp.errStr ?: ""))
                        else -> Result.failure(PaymentException(ErrorCode.PAYMENT_FAILED, "WeChat pay error ${resp?.errCode} ${resp?.errStr}"))
                    }
                )
            }

            override fun onResult(throwable: Throwable?) {
                // The result URL's text names the trade; any other text is the page's error.
                val reachedEnd = throwable == null ||
                    throwable.message.orEmpty().split('&').contains("transaction_id=${transaction.transactionId}")
                // The throwable is non-null here, because a null throwable always counts as
                // reaching the end. For example, with trade T1, the message
                // "a=1&transaction_id=T1" counts as success.
                result.complete(if (reachedEnd) Result.success(Unit) else Result.failure(throwable!!))
            }
        }
        // The callback is registered before anything is launched, so an early answer still finds
        // it.
        WechatHandler.register(callback)
        resultCallback = callback
        try {
            withContext(Dispatchers.Main) {
                // The comparison ignores case, so "WECHAT_PAY_H5" also takes the H5 page.
                if (params.method.lowercase() == METHOD_H5) {
                    activity.startActivity(
                        Intent(activity, WechatH5PayActivity::class.java)
                            .putExtra("url", params.providerParams.string("h5_url"))
                    )
                } else {
                    sendAppPay(activity, params.providerParams, result)
                }
            }
            // Suspends until a callback or sendAppPay completes the result.
            return result.await()
        } finally {
            // Runs on success, failure or cancellation, so resultCallback is null again once
            // processPayment exits.
            WechatHandler.unRegister()
            resultCallback = null
        }
    }

    private fun sendAppPay(activity: Activity, providerParams: JsonElement?, result: CompletableDeferred<Result<Unit>>) {
        val api = WXAPIFactory.createWXAPI(activity, appId)
        // Without WeChat installed, the result fails at once and no request is sent.
        if (!api.isWXAppInstalled) {
            result.complete(Result.failure(PaymentException(ErrorCode.PAYMENT_WECHAT_NOT_INSTALLED, "WeChat is not installed")))
            return
        }
        api.registerApp(appId)
        api.sendReq(PayReq().apply {
            appId = this@WechatPayment.appId
            partnerId = providerParams.string("partner_id")
            prepayId = providerParams.string("prepay_id")
            packageValue = providerParams.string("package")
            nonceStr = providerParams.string("nonce_str")
            timeStamp = providerParams.string("timestamp")
            sign = providerParams.string("sign")
            extData = WechatHandler.WECHAT_EXT_DATA
        })
    }

    /**
     * Returns null when the element is not an object, lacks the key, or holds a non-primitive
     * value; for {"h5_url":"x"}, string("h5_url") gives "x".
     */
    private fun JsonElement?.string(key: String) = ((this as? JsonObject)?.get(key) as? JsonPrimitive)?.content
}

/**
 * The callback of the WeChat payment in progress, or null.
 */
fun getWechatResultCallback(): WechatPayResultCallback? = WechatPayment.resultCallback
