/*
 * Stand-in for the TapTap SDK kit's request builders (not the real SDK): a GET with query
 * parameters, or a POST with a JSON body, against the client's base URL.
 */
package com.taptap.sdk.kit.internal.http.param

import com.taptap.sdk.kit.internal.http.TapHttp
import okhttp3.HttpUrl
import okhttp3.MediaType
import okhttp3.Request
import okhttp3.RequestBody
import org.json.JSONObject

abstract class AbsTapHttpParam<P : AbsTapHttpParam<P>>(val http: TapHttp, val path: String) {
    private val queries = LinkedHashMap<String, String>()

    @Suppress("UNCHECKED_CAST")
    fun addQuery(key: String, value: String): P {
        queries[key] = value
        return this as P
    }

    protected fun url(): HttpUrl {
        val builder = HttpUrl.get(http.baseUrl.trimEnd('/') + path).newBuilder()
        queries.forEach { (key, value) -> builder.addQueryParameter(key, value) }
        return builder.build()
    }

    abstract fun toRequest(): Request
}

class TapHttpGetParam(http: TapHttp, path: String) : AbsTapHttpParam<TapHttpGetParam>(http, path) {
    override fun toRequest(): Request = Request.Builder().url(url()).get().build()
}

class TapHttpPostJsonParam(http: TapHttp, path: String) : AbsTapHttpParam<TapHttpPostJsonParam>(http, path) {
    private var body = JSONObject()

    fun addBody(json: JSONObject): TapHttpPostJsonParam {
        body = json
        return this
    }

    override fun toRequest(): Request = Request.Builder().url(url())
        .post(RequestBody.create(MediaType.get("application/json; charset=utf-8"), body.toString())).build()
}
