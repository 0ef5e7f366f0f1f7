package com.taptap.payment.core.api

import com.taptap.payment.protocol.bean.TapTapTransaction
import com.taptap.payment.protocol.error.PaymentException

/**
 * A payment's progress, called on the main thread: the trade is created, it is being paid, and it
 * ends in onSuccess or onFailure (transaction null when none was created).
 */
interface TapTapPaymentListener {
    fun onCreated(transaction: TapTapTransaction)

    fun onProcess(transaction: TapTapTransaction)

    fun onSuccess(transaction: TapTapTransaction)

    fun onFailure(transaction: TapTapTransaction?, exception: PaymentException)
}
