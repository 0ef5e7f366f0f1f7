/*
 * Declares one server call that authorises an order for a product.
 */
package com.taptap.payment.protocol

import com.taptap.payment.protocol.bean.TapTapTransaction

interface INetReq {
    suspend fun authorOrder(orderId: String, productId: String): Result<TapTapTransaction>
}
