/*
 * Handles the error side of the unfinished-orders request, producing a failed Result typed as
 * UnfinishedOrderListBean. A true success flag returns null and is left untouched here. An
 * explicit false decodes the response data as TapHttpResponseError and wraps
 * IAPNet.handleFailedResult of it. Any path that yields no decoded error falls back to an
 * INTERNAL_SERVER_ERROR PaymentException with the message "Unknown error".
 */
package com.taptap.payment.iap.net

import com.taptap.payment.checkout.net.bean.UnfinishedOrderListBean
import com.taptap.payment.protocol.error.ErrorCode
import com.taptap.payment.protocol.error.PaymentException
import com.taptap.sdk.kit.internal.TapLogger
import com.taptap.sdk.kit.internal.bean.TapHttpResponse
import com.taptap.sdk.kit.internal.bean.TapHttpResponseError
import com.taptap.sdk.kit.internal.http.hanlder.ITapHttpResponseHandler
import com.taptap.sdk.kit.internal.json.TapJson
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.decodeFromJsonElement

internal class UnfinishedOrdersResponseHandler : ITapHttpResponseHandler<UnfinishedOrderListBean> {
    override fun handleResponse(response: TapHttpResponse<JsonObject>?): Result<UnfinishedOrderListBean>? {
        // Null here means this handler contributes no result of its own; the success body is not
        // read by this class.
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
                    // Decoding errors are swallowed after logging under the TapJson tag, so a
                    // malformed error body never propagates as an exception from this method.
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
