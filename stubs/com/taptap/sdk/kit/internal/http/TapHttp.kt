/*
 * Stand-in for the TapTap SDK kit's HTTP client (not the real SDK): real HTTP over OkHttp to the
 * base URL setting (TapTapKit.baseUrl, the local stub server by default). The signed-in user's
 * open id goes along as the "X-Tap-Open-Id" header, as the real kit signs requests for the user.
 */
package com.taptap.sdk.kit.internal.http

import com.taptap.sdk.kit.internal.TapTapKit
import com.taptap.sdk.kit.internal.http.param.TapHttpGetParam
import com.taptap.sdk.kit.internal.http.param.TapHttpPostJsonParam
import com.taptap.sdk.login.TapTapLogin
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient

class TapHttp private constructor(val baseUrl: String) {
    val client: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(10, TimeUnit.SECONDS)
        .readTimeout(10, TimeUnit.SECONDS)
        .addInterceptor { chain ->
            val openId = TapTapLogin.getCurrentTapAccount()?.openId
            val request = chain.request()
            chain.proceed(if (openId == null) request else request.newBuilder().header("X-Tap-Open-Id", openId).build())
        }
        .build()

    fun get(path: String) = TapHttpGetParam(this, path)

    fun postJson(path: String) = TapHttpPostJsonParam(this, path)

    companion object {
        fun create(): TapHttp = TapHttp(TapTapKit.baseUrl)
    }
}
