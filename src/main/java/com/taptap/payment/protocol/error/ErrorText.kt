/*
 * Turns an ErrorCode into user-facing text. Selected codes get a string resource resolved through
 * the given Context, and the JvmName annotation exposes this top-level function to Java under the
 * class ErrorCodeKt.
 */
@file:JvmName("ErrorCodeKt")

package com.taptap.payment.protocol.error

import android.content.Context
import com.taptap.payment.protocol.R

/**
 * Any code without its own branch, for example ITEM_NOT_FOUND, returns the caller's message
 * unchanged. A null message then becomes an empty string, so the result is never null.
 */
fun ErrorCode.toErrorText(message: String?, context: Context) = when (this) {
  ErrorCode.NETWORK_ERROR -> {
    context.getString(R.string.page_purchase_on_network_error)
  }

  // A parameter error is shown to the user with the same text as a server error.
  ErrorCode.INTERNAL_SERVER_ERROR, ErrorCode.PAYMENT_PARAMS_ERROR -> {
    context.getString(R.string.page_purchase_on_internal_server_error)
  }

  ErrorCode.PAYMENT_TOO_MANY_REQUEST -> {
    context.getString(R.string.page_purchase_on_too_many_request)
  }

  ErrorCode.TIME_NOT_SYNC -> {
    context.getString(R.string.page_purchase_on_time_not_sync)
  }

  ErrorCode.SANDBOX_NOT_SUPPORT -> {
    context.getString(R.string.page_purchase_on_sandbox_not_support)
  }

  // Both codes resolve to the same payment-failed string.
  ErrorCode.PAYMENT_FAILED,
  ErrorCode.ORDER_NOT_APPROVED -> {
    context.getString(R.string.page_purchase_on_payment_failed)
  }

  ErrorCode.PAYMENT_CURRENCY_CODE_NOT_SUPPORT -> {
    context.getString(R.string.page_purchase_on_payment_currency_code_not_support)
  }

  ErrorCode.PAYMENT_CANCEL -> {
    context.getString(R.string.page_purchase_on_payment_canceled)
  }

  ErrorCode.PAYMENT_DOUBLE_CONFIRM_ERROR -> {
    context.getString(R.string.double_confirm_payment_error)
  }
  ErrorCode.PAYMENT_WECHAT_NOT_INSTALLED -> {
    context.getString(R.string.wechat_pay_not_install)
  }
  else -> message ?: ""
}
