/*
 * Stand-in for the TapTap SDK kit's response parser (not the real SDK). SdkDefaultParser asks the
 * handler first; a response the handler leaves (null) has its data read by transform.
 */
package com.taptap.sdk.kit.internal.http.hanlder

import com.taptap.sdk.kit.internal.bean.TapHttpResponse
import kotlinx.serialization.json.JsonObject

abstract class TapHttpParser<T> {
    abstract fun parse(response: TapHttpResponse<JsonObject>?): Result<T>

    class SdkDefaultParser<T>(
        private val handler: ITapHttpResponseHandler<T>,
        private val transform: (JsonObject) -> T?,
    ) : TapHttpParser<T>() {
        override fun parse(response: TapHttpResponse<JsonObject>?): Result<T> {
            handler.handleResponse(response)?.let { return it }
            return try {
                val value = response?.data?.let(transform)
                if (value != null) Result.success(value) else Result.failure(IllegalStateException("response without data"))
            } catch (e: Exception) {
                Result.failure(e)
            }
        }
    }
}
