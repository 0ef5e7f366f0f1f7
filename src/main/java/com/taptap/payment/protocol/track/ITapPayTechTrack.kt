package com.taptap.payment.protocol.track

/**
 * Payment timing marks that other modules (the WeChat web page) set through the service manager.
 */
interface ITapPayTechTrack {
    fun setPaymentDurationOpenUrlTime()

    fun setPaymentDurationReturnUrlTime()
}
