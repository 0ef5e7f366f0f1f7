/*
 * Adds a pay overload to TapTapPayment that makes sure the user is logged in before paying. When
 * logged in, it refreshes config and pays on the IO dispatcher. Otherwise it starts login with
 * payInfo.activity and runs the same steps once login succeeds. Outcomes arrive only through the
 * listener, and login problems are reported with a null first argument.
 */
package com.taptap.payment.core.api

import com.taptap.payment.core.api.bean.TapTapPayInfoBean
import com.taptap.payment.core.payments.PaymentManager
import com.taptap.payment.core.utils.paymentScope
import com.taptap.payment.protocol.error.ErrorCode
import com.taptap.payment.protocol.error.PaymentException
import com.taptap.payment.protocol.utils.TapPaymentLoginUtils
import com.taptap.sdk.kit.internal.callback.TapTapCallback
import com.taptap.sdk.kit.internal.exception.TapTapException

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

fun TapTapPayment.pay(
    payInfo: TapTapPayInfoBean,
    listener: TapTapPaymentListener
) {
    when {
        // Checked once per call; a logged-in user goes straight to payment without a login screen.
        TapPaymentLoginUtils.hasLogin() -> {
            paymentScope.launch(Dispatchers.IO) {
                PaymentManager.refreshConfig()
                PaymentManager.pay(payInfo, listener)
            }
        }

        else -> {
            TapPaymentLoginUtils.login(payInfo.activity, object : TapTapCallback<String> {
                // The login result string is not used; payment follows the same path as the
                // logged-in branch.
                override fun onSuccess(result: String) {
                    paymentScope.launch(Dispatchers.IO) {
                        PaymentManager.refreshConfig()
                        PaymentManager.pay(payInfo, listener)
                    }
                }

                // If login is cancelled or fails, no payment starts and listener gets onFailure.
                override fun onCancel() {
                    super.onCancel()
                    // PAYMENT_CANCEL, not NOT_LOGIN, lets callers tell a user cancellation apart
                    // from a failed login.
                    listener.onFailure(null, PaymentException(ErrorCode.PAYMENT_CANCEL, "Login cancelled"))
                }

                override fun onFail(exception: TapTapException) {
                    exception.printStackTrace()
                    // The original login exception goes into the PaymentException with the
                    // NOT_LOGIN code.
                    listener.onFailure(null, PaymentException(ErrorCode.NOT_LOGIN, exception))
                }
            })
        }
    }
}
