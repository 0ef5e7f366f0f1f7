package com.taptap.payment.core.initializer

import android.content.Context
import com.taptap.payment.core.api.TapTapPayment
import com.taptap.payment.core.net.impl.PaymentSDKNetImpl

/**
 * Starts the payment core: its network and PaymentManager with the registered providers. The SDK
 * initialiser calls init once the application context is there.
 */
object TapPaymentCoreStarter {
    @Volatile
    private var initialized = false

    @JvmStatic
    fun init(context: Context) {
        TapTapPayment.init(context.applicationContext, PaymentSDKNetImpl())
        initialized = true
    }

    @JvmStatic
    fun hasInit(): Boolean = initialized
}
