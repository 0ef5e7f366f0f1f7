/*
 * Turns failed create-order responses into failed Results typed as PurchaseInternalBean. The
 * success flag decides the path: true returns null, false tries to read the error object from
 * data, and a null response goes straight to the final generic failure. A decoded error goes
 * through IAPNet.handleFailedResult; otherwise the cause is PaymentException with
 * INTERNAL_SERVER_ERROR.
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

internal class CreateOrderResponseHandler : ITapHttpResponseHandler<PurchaseInternalBean> {
    override fun handleResponse(response: TapHttpResponse<JsonObject>?): Result<PurchaseInternalBean>? {
        if (response?.success == true) {
            // Successful responses are not handled here
            return null
        }
        if (response?.success == false) {
            val data = response.data
            var error: TapHttpResponseError? = null
            // Without data there is nothing to decode, so error stays null and the generic failure
            // below is chosen.
            if (data != null) {
                try {
                    error = TapJson.json.decodeFromJsonElement<TapHttpResponseError>(data)
                } catch (e: Exception) {
                    // Exceptions from decoding are logged here and not rethrown.
                    TapLogger.loge("TapJson", throwable = e)
                }
            }
            return if (error != null) {
                Result.failure(IAPNet.handleFailedResult(error))
            } else {
                Result.failure(PaymentException(ErrorCode.INTERNAL_SERVER_ERROR, "Unknown error"))
            }
        }

        // Covers a null response, which skips both success checks above.
        return Result.failure(PaymentException(ErrorCode.INTERNAL_SERVER_ERROR, "Unknown error"))
    }


}
