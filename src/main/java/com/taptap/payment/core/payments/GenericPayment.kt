package com.taptap.payment.core.payments

import android.app.Activity
import com.taptap.payment.protocol.IPayment
import com.taptap.payment.protocol.bean.ProcessPaymentParamsBean
import com.taptap.payment.protocol.bean.TapTapTransaction
import com.taptap.payment.protocol.bean.TradePaymentParamsBean
import kotlinx.serialization.json.JsonElement

/**
 * The provider for methods that no own provider pays: the server takes the payment itself, so
 * there is nothing to do on the device, and the confirmation afterwards tells whether the trade
 * was paid.
 */
internal class GenericPayment : IPayment {
    override val provider: String = "generic"

    override fun setParams(params: JsonElement?) {
    }

    override fun getTradeCreationParams(): TradePaymentParamsBean? = null

    override fun register(activity: Activity) {
    }

    override fun preparePayment() {
    }

    override suspend fun processPayment(
        transaction: TapTapTransaction,
        params: ProcessPaymentParamsBean
    ): Result<Unit> = Result.success(Unit)
}
