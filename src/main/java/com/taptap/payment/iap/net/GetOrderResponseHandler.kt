/*
 * Acts as the error handler for the order-detail request that getOrder sends, producing failed
 * Results typed as PurchaseInternalBean. Successful responses produce null here, and the order
 * state itself is checked by getOrder after the call. Failed responses are decoded as
 * TapHttpResponseError and mapped by IAPNet.handleFailedResult. When no error can be decoded, the
 * cause is a generic INTERNAL_SERVER_ERROR PaymentException.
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

/**
 * 获取订单状态
 */
internal class GetOrderResponseHandler : ITapHttpResponseHandler<PurchaseInternalBean> {
    override fun handleResponse(response: TapHttpResponse<JsonObject>?): Result<PurchaseInternalBean>? {
        if (response?.success == true) {
            // Successful responses are not handled here
            return null
        }
        // A false flag is the only case in which the error body is read; a decoded error, when
        // present, takes precedence over the generic cause.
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
                Result.failure(PaymentException(ErrorCode.INTERNAL_SERVER_ERROR, "Unknown error"))
            }
        }

        // A null response lands here with the same generic failure as an undecodable body.
        return Result.failure(PaymentException(ErrorCode.INTERNAL_SERVER_ERROR, "Unknown error"))
    }
}
