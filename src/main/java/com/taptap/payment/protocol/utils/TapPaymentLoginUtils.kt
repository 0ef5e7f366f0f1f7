package com.taptap.payment.protocol.utils

import android.app.Activity
import com.taptap.sdk.kit.internal.callback.TapTapCallback
import com.taptap.sdk.kit.internal.exception.TapTapException
import com.taptap.sdk.login.TapTapAccount
import com.taptap.sdk.login.TapTapLogin

/**
 * The payment modules' view of the TapTap sign-in.
 */
object TapPaymentLoginUtils {

    fun hasLogin(): Boolean = TapTapLogin.getCurrentTapAccount() != null

    /**
     * "" when nobody is signed in.
     */
    fun getOpenId(): String = TapTapLogin.getCurrentTapAccount()?.openId.orEmpty()

    /**
     * Signs in through [activity]; the callback gets the signed-in user's open id.
     */
    fun login(activity: Activity, callback: TapTapCallback<String>) {
        TapTapLogin.login(activity, object : TapTapLogin.LoginCallback {
            override fun onSuccess(account: TapTapAccount) {
                callback.onSuccess(account.openId)
            }

            override fun onFail(message: String) {
                callback.onFail(TapTapException(message))
            }
        })
    }
}
