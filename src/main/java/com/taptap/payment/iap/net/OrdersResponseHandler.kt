/*
 * Converts a failed orders response into a failed Result typed as a raw JsonElement. A success
 * flag of true yields null. A flag of false has its data decoded as TapHttpResponseError and
 * mapped by IAPNet.handleFailedResult. Anything else becomes a generic INTERNAL_SERVER_ERROR
 * PaymentException. No state is kept between calls.
 */
package com.taptap.payment.iap.net

import com.taptap.payment.protocol.error.ErrorCode
import com.taptap.payment.protocol.error.PaymentException
import com.taptap.sdk.kit.internal.TapLogger
import com.taptap.sdk.kit.internal.bean.TapHttpResponse
import com.taptap.sdk.kit.internal.bean.TapHttpResponseError
import com.taptap.sdk.kit.internal.http.hanlder.ITapHttpResponseHandler
import com.taptap.sdk.kit.internal.json.TapJson
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.decodeFromJsonElement

internal class OrdersResponseHandler : ITapHttpResponseHandler<JsonElement> {
    override fun handleResponse(response: TapHttpResponse<JsonObject>?): Result<JsonElement>? {
        if (response?.success == true) {
            // Successful responses are not handled here
            return null
        }
        if (response?.success == false) {
            val data = response.data
            var error: TapHttpResponseError? = null
            if (data != null) {
                try {
                    error = TapJson.json.decodeFromJsonElement<TapHttpResponseError>(data)
                } catch (e: Exception) {
                    // A body that does not fit the error shape is only logged, leaving error null
                    // so the generic failure is returned rather than an exception thrown.
                    TapLogger.loge("TapJson", throwable = e)
                }
            }
            return if (error != null) {
                Result.failure(IAPNet.handleFailedResult(error))
            } else {
                Result.failure(PaymentException(ErrorCode.INTERNAL_SERVER_ERROR, "Unknown error"))
            }
        }

        return Result.failure(PaymentException(ErrorCode.INTERNAL_SERVER_ERROR, "Unknown error"))
    }
}
