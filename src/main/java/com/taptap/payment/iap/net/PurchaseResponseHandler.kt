/*
 * Maps an unsuccessful purchase response to a failed Result typed as PurchaseInternalBean, and
 * returns null when the response reports success. For a failure, the JSON data object is decoded
 * into TapHttpResponseError and handed to IAPNet.handleFailedResult, whose result becomes the
 * failure cause. Missing data, undecodable data or a null response all end in
 * PaymentException(INTERNAL_SERVER_ERROR, "Unknown error").
 */
package com.taptap.payment.iap.net

import com.taptap.payment.protocol.bean.PurchaseInternalBean
import com.taptap.payment.protocol.error.ErrorCode
import com.taptap.payment.protocol.error.PaymentException
import com.taptap.sdk.kit.internal.TapLogger
import com.taptap.sdk.kit.internal.bean.TapHttpResponse
import com.taptap.sdk.kit.internal.bean.TapHttpResponseError
import com.taptap.sdk.kit.internal.http.hanlder.ITapHttpResponseHandler
import com.taptap.sdk.kit.internal.json.TapJson
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.decodeFromJsonElement

internal class PurchaseResponseHandler : ITapHttpResponseHandler<PurchaseInternalBean> {
    override fun handleResponse(response: TapHttpResponse<JsonObject>?): Result<PurchaseInternalBean>? {
        if (response?.success == true) {
            // Successful responses are not handled here
            return null
        }
        // Only an explicit false enters this branch; a null response falls past it to the last
        // return.
        if (response?.success == false) {
            val data = response.data
            var error: TapHttpResponseError? = null
            if (data != null) {
                try {
                    error = TapJson.json.decodeFromJsonElement<TapHttpResponseError>(data)
                } catch (e: Exception) {
                    TapLogger.loge("TapJson", throwable = e)
                }
            }
            return if (error != null) {
                Result.failure(IAPNet.handleFailedResult(error))
            } else {
                // Reached when data was null or its decoding threw and was logged.
                Result.failure(PaymentException(ErrorCode.INTERNAL_SERVER_ERROR, "Unknown error"))
            }
        }

        return Result.failure(PaymentException(ErrorCode.INTERNAL_SERVER_ERROR, "Unknown error"))
    }
}
