/*
 * Exposes the payment authorization request as a service by forwarding the order and product
 * identifiers to PaymentNetProxy.authorize unchanged.
 */
package com.taptap.payment.core.net.impl

import com.taptap.payment.protocol.INetReq
import com.taptap.payment.protocol.bean.TapTapTransaction
import com.taptap.sdk.servicemanager.annotation.Service

@Service
class IPayNetReqDefaultImpl : INetReq {
    override suspend fun authorOrder(orderId: String, productId: String): Result<TapTapTransaction> =
        PaymentNetProxy.authorize(orderId, productId)
}
