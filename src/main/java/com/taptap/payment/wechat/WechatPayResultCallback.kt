package com.taptap.payment.wechat

import com.tencent.mm.opensdk.modelbase.BaseResp

/**
 * Ends a WeChat payment: onResponse with WeChat's answer to an app payment, onResult when the H5
 * page flow ends (null or the result URL's text when it reached the end, else its error).
 */
interface WechatPayResultCallback {
    fun onResponse(resp: BaseResp?)

    fun onResult(throwable: Throwable?)
}
