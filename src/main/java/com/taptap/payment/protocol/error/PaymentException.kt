/*
 * Carries an ErrorCode with a message; to() pairs the mapped response code with that message, and
 * a Throwable without a message yields an empty one.
 */
package com.taptap.payment.protocol.error

import com.taptap.payment.protocol.bean.TapPaymentResult

class PaymentException(val code: ErrorCode, message: String) : Exception(message) {
  constructor(code: ErrorCode, error: Throwable) : this(code, error.message ?: "")
  fun to() = TapPaymentResult(
    this.code.to(),
    message
  )

  override fun toString(): String {
    return "PaymentException(code=$code, message=$message)"
  }
}
