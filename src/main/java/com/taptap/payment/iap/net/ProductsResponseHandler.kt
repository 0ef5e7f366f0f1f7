/*
 * Interprets the response of a product-details request for the SDK's HTTP handler interface,
 * producing a Result of ProductDetailListBean only for failures. A successful response returns
 * null. A failure whose data decodes as TapHttpResponseError is mapped by
 * IAPNet.handleFailedResult. Any other case becomes an INTERNAL_SERVER_ERROR PaymentException.
 */
package com.taptap.payment.iap.net

import com.taptap.payment.iap.api.bean.ProductDetailListBean
import com.taptap.payment.protocol.error.ErrorCode
import com.taptap.payment.protocol.error.PaymentException
import com.taptap.sdk.kit.internal.TapLogger
import com.taptap.sdk.kit.internal.bean.TapHttpResponse
import com.taptap.sdk.kit.internal.bean.TapHttpResponseError
import com.taptap.sdk.kit.internal.http.hanlder.ITapHttpResponseHandler
import com.taptap.sdk.kit.internal.json.TapJson
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.decodeFromJsonElement

class ProductsResponseHandler : ITapHttpResponseHandler<ProductDetailListBean> {
    override fun handleResponse(response: TapHttpResponse<JsonObject>?): Result<ProductDetailListBean>? {
        if (response?.success == true) {

            // 交给上层处理
            return null

        } else if (response?.success == false) {
            // 取出 data 里的内容转换成 TapHttpResponseError
            val errorBean = response.data?.let {
                try {
                    // Decoding errors are logged under the TapJson tag and fall back to the
                    // generic unknown-error failure below.
                    TapJson.json.decodeFromJsonElement<TapHttpResponseError>(it)
                } catch (e: Exception) {
                    TapLogger.loge("TapJson", throwable = e)
                    null
                }
            }
            // The Throwable returned by handleFailedResult becomes the failure value.
            return errorBean?.let {
                Result.failure(IAPNet.handleFailedResult(errorBean))
            } ?: Result.failure(
                PaymentException(
                    ErrorCode.INTERNAL_SERVER_ERROR,
                    message = "Unknown error"
                )
            )
        } else {
            // Covers a null response, where no success flag can be read.
            return Result.failure(
                PaymentException(
                    ErrorCode.INTERNAL_SERVER_ERROR,
                    message = "Unknown error"
                )
            )
        }
    }
}
