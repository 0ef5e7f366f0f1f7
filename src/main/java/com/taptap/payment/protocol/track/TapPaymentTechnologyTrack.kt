/*
 * Times one payment. The service methods stamp when the WeChat H5 page was opened and when it
 * returned, while PaymentDuration holds the marks of the payment in progress in shared object
 * state. Call startWithPaymentMethod first, then the step marks as the steps happen, and end with
 * succeed or error, which sends one report through PaymentTrackManager.
 */
package com.taptap.payment.protocol.track

import com.taptap.sdk.servicemanager.annotation.Service

@Service
class TapPaymentTechnologyTrack : ITapPayTechTrack {
    /**
     * Stamps wall-clock time, which is reported as the open_url offset.
     */
    override fun setPaymentDurationOpenUrlTime() {
        PaymentDuration.openUrlTime = System.currentTimeMillis()
    }

    override fun setPaymentDurationReturnUrlTime() {
        PaymentDuration.returnUrlTime = System.currentTimeMillis()
    }

    /**
     * Times one payment, from the chosen method to success or error, and reports the steps'
     * times (ms after the start) through PaymentTrackManager.
     */
    object PaymentDuration {
        /**
         * These fields describe only the payment being timed; each new start overwrites them.
         */
        private var method: String? = null
        private var provider: String? = null
        private var referenceOrderId: String? = null
        var transactionId: String? = null
        private var startTime = 0L
        private var createOrderStartTime = 0L
        private var confirmPurchaseRequestTime = 0L
        internal var openUrlTime = 0L
        internal var returnUrlTime = 0L

        /**
         * Resets every mark to 0 so that times from an earlier payment never appear in this
         * report. transactionId is cleared here and set later by callers through its public
         * setter.
         */
        fun startWithPaymentMethod(method: String, provider: String, referenceOrderId: String?) {
            this.method = method
            this.provider = provider
            this.referenceOrderId = referenceOrderId
            transactionId = null
            startTime = System.currentTimeMillis()
            createOrderStartTime = 0L
            confirmPurchaseRequestTime = 0L
            openUrlTime = 0L
            returnUrlTime = 0L
        }

        fun createOrderStartTime() {
            createOrderStartTime = System.currentTimeMillis()
        }

        fun confirmPurchaseRequestTime() {
            confirmPurchaseRequestTime = System.currentTimeMillis()
        }

        fun succeed() {
            report("paymentSucceed", null)
        }

        fun error(message: String, throwable: Throwable) {
            report("paymentError", "$message $throwable")
        }

        /**
         * For example, with startTime 1000, createOrderStartTime 1250 and a current time of 4000,
         * create_order is "250", total is "3000", and any mark that was never set is "".
         */
        private fun report(action: String, error: String?) {
            val params = mutableMapOf(
                "action" to action,
                "method" to method.orEmpty(),
                "provider" to provider.orEmpty(),
                "reference_order_id" to referenceOrderId.orEmpty(),
                "transaction_id" to transactionId.orEmpty(),
                "create_order" to offset(createOrderStartTime),
                "open_url" to offset(openUrlTime),
                "return_url" to offset(returnUrlTime),
                "confirm_purchase" to offset(confirmPurchaseRequestTime),
                "total" to offset(System.currentTimeMillis()),
            )
            // Only error reports carry the error text, which is the message followed by the
            // throwable's string form.
            if (error != null) {
                params["error"] = error
            }
            PaymentTrackManager.traceTechnology(params)
        }

        /**
         * 0 means the mark was never set. If startTime is 0, startWithPaymentMethod never ran, so
         * no offset is given.
         */
        private fun offset(time: Long) = if (time == 0L || startTime == 0L) "" else (time - startTime).toString()
    }
}
