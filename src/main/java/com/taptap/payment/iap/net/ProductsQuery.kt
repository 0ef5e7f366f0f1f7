/*
 * Fetches product details for an array of ids, splitting more than 100 ids into concurrent batches
 * and merging them into one ProductDetailListBean in batch order. A timeout or the first failing
 * batch makes the whole call fail.
 */
package com.taptap.payment.iap.net

import com.taptap.payment.iap.api.bean.ProductDetailInternalBean
import com.taptap.payment.iap.api.bean.ProductDetailListBean
import com.taptap.payment.protocol.bean.AppInfoBean
import com.taptap.payment.protocol.error.ErrorCode
import com.taptap.payment.protocol.error.PaymentException
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Query products
 *
 * @param ids ids
 * @param clientId client id
 * @return products
 */
internal suspend inline fun queryProducts(ids: Array<String>, clientId: String): Result<ProductDetailListBean> {
    // Up to 100 ids, an empty array included, go out as one request whose Result is returned
    // unchanged.
    if (ids.size <= 100) {
        return IAPNet.Products.queryBatch(ids, clientId)
    }
    // query in 100 concurrently
    var appInfo: AppInfoBean? = null
    val products = ArrayList<ProductDetailInternalBean>()
    val unavailableIds = ArrayList<String>()
    // For example, 250 ids become chunks of 100, 100 and 50, queried in parallel. If they do not
    // all finish within 30 seconds, the call fails with NETWORK_ERROR.
    ids.toList().chunked(100).let { batchList ->
        withTimeoutOrNull(
            30000L
        ) {
            batchList.map {
                async {
                    IAPNet.Products.queryBatch(
                        it.toTypedArray(),
                        clientId
                    )
                }
            }.awaitAll()
        } ?: return Result.failure(
            PaymentException(
                code = ErrorCode.NETWORK_ERROR,
                message = "Query products timeout",
            )
        )
    }.forEach {
        if (it.isSuccess) {
            // appInfo is taken from the first successful batch that carries one.
            it.getOrNull().let { listBean ->
                appInfo = appInfo ?: listBean?.appInfo
                listBean?.list?.let { list -> products.addAll(list) }
                listBean?.unavailableProductIds?.let { list -> unavailableIds.addAll(list) }
            }
        }
        val error = it.exceptionOrNull()
        // Products already merged from earlier batches are discarded when a later batch fails.
        if (error != null) return Result.failure(error)
    }
    return Result.success(
        ProductDetailListBean(list = products.filterNotNull(), unavailableProductIds = unavailableIds.filterNotNull(), appInfo = appInfo)
    )
}
