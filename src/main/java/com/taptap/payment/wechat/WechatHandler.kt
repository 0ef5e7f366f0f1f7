/*
 * Holds at most one result callback, and WeChat responses are forwarded to it. register replaces
 * any earlier callback and unRegister clears it, so responses sent while none is registered are
 * dropped.
 */
package com.taptap.payment.wechat

import com.tencent.mm.opensdk.modelbase.BaseResp

object WechatHandler {
    const val WECHAT_EXT_DATA: String = "taptap_payment_wechat_pay_ext_data"
    fun isPaymentWechatPay(extData: String): Boolean {
        return extData == WECHAT_EXT_DATA
    }

    private var callback: WechatPayResultCallback? = null

    fun register(callback: WechatPayResultCallback) {
        this.callback = callback
    }

    fun sendPayResult(resp: BaseResp?) {
        callback?.onResponse(resp)
    }

    fun unRegister() {
        callback = null
    }
}
