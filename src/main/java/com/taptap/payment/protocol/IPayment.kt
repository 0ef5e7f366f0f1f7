package com.taptap.payment.protocol

import android.app.Activity
import com.taptap.payment.protocol.bean.ProcessPaymentParamsBean
import com.taptap.payment.protocol.bean.TapTapTransaction
import com.taptap.payment.protocol.bean.TradePaymentParamsBean
import kotlinx.serialization.json.JsonElement

/**
 * A payment provider. PaymentManager keys providers by [provider] and routes each payment method
 * to one of them.
 */
interface IPayment {
    val provider: String

    /**
     * The provider's params from the server's params list.
     */
    fun setParams(params: JsonElement?)

    /**
     * Extra fields the provider needs in a trade creation or pay query, or null.
     */
    fun getTradeCreationParams(): TradePaymentParamsBean?

    /**
     * Called with the paying activity before each payment.
     */
    fun register(activity: Activity)

    fun preparePayment()

    /**
     * Pays the created trade; a failure ends the payment, a success goes on to the confirmation.
     */
    suspend fun processPayment(
        transaction: TapTapTransaction,
        params: ProcessPaymentParamsBean
    ): Result<Unit>
}
