/*
 * Turns the outcome of a payment HTTP call into a Result for the SDK's response-handler interface,
 * typed as Any? so no success value is ever built here. A successful response yields null. A
 * server-reported failure is decoded and mapped through IAPNet.handleFailedResult. Every other
 * case becomes an INTERNAL_SERVER_ERROR PaymentException.
 */
package com.taptap.payment.iap.net

import com.taptap.payment.protocol.error.ErrorCode
import com.taptap.payment.protocol.error.PaymentException
import com.taptap.sdk.kit.internal.TapLogger
import com.taptap.sdk.kit.internal.bean.TapHttpResponse
import com.taptap.sdk.kit.internal.bean.TapHttpResponseError
import com.taptap.sdk.kit.internal.http.hanlder.ITapHttpResponseHandler
import com.taptap.sdk.kit.internal.json.TapJson
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.decodeFromJsonElement

class PaymentCallResponseHandler : ITapHttpResponseHandler<Any?> {
    override fun handleResponse(response: TapHttpResponse<JsonObject>?): Result<Any?>? {
        if (response?.success == true) {

            // 交给上层处理
            return null

        } else if (response?.success == false) {
            // 取出 data 里的内容转换成 TapHttpResponseError
            val errorBean = response.data?.let {
                try {
                    // A data payload that does not match TapHttpResponseError is logged and
                    // treated as null instead of throwing.
                    TapJson.json.decodeFromJsonElement<TapHttpResponseError>(it)
                } catch (e: Exception) {
                    TapLogger.loge("TapJson", throwable = e)
                    null
                }
            }
            return errorBean?.let {
                Result.failure(IAPNet.handleFailedResult(errorBean))
            } ?: Result.failure(
                PaymentException(
                    ErrorCode.INTERNAL_SERVER_ERROR,
                    message = "Unknown error"
                )
            )
        } else {
            // Reached when response is null, or when its success flag is neither true nor false.
            return Result.failure(
                PaymentException(
                    ErrorCode.INTERNAL_SERVER_ERROR,
                    message = "Unknown error"
                )
            )
        }
    }
}
