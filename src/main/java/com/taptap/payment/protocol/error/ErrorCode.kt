/*
 * Defines the payment error codes, each paired with a numeric code. fromInt turns a raw number
 * back into an entry, and to() folds the entries onto the coarser TapPaymentResponseCode set.
 * Values 1 to 8 sit apart from the six-digit ones starting at 100000. The numeric code is private,
 * so fromInt is the only way to look an entry up by number.
 */
package com.taptap.payment.protocol.error

import com.taptap.payment.protocol.bean.TapPaymentResponseCode

enum class ErrorCode(private val code: Int) {
  UNKNOWN(100000),
  TIME_NOT_SYNC(1),
  NOT_LOGIN(2),
  PAYMENT_CANCEL(3),
  NETWORK_ERROR(4),
  NOT_SUPPORT_PAYMENT(5),
  PAYMENT_PARAMS_ERROR(6),
  PAYMENT_DOUBLE_CONFIRM_ERROR(7),
  PAYMENT_WECHAT_NOT_INSTALLED(8),
  INTERNAL_SERVER_ERROR(100023),
  SANDBOX_NOT_SUPPORT(100025), // 当前商品不支持沙盒环境
  ITEM_NOT_FOUND(100001),
  ITEM_INFO_CHANGE(100017),
  REPEAT_PURCHASE_NON_CONSUMABLE_GOODS(100002), // 重复购买
  PAYMENT_TOO_MANY_REQUEST(100003),
  ORDER_NOT_FOUND(100004),
  ORDER_CREATE_FAILED(100005),
  ORDER_TIMEOUT(100008),
  ORDER_VERIFY_ERROR(100018),
  REGION_NOT_EDITABLE(100007),
  RATE_LIMIT_EXCEEDED(100029),
  PRODUCT_HAS_UNFINISHED_PURCHASE(100030), // 当前商品有一笔未处理完订单
  PAYMENT_FAILED(100021),
  PAYMENT_INVALID_REGION(100020),
  PAYMENT_RETURN_URL_NOT_FOUND(100028),
  PAYMENT_ALREADY_PAID(100006),
  ORDER_NOT_APPROVED(100024),
  PAYMENT_CURRENCY_CODE_NOT_SUPPORT(100026),
  ;

  /**
   * Several entries share one result: ORDER_NOT_FOUND, ORDER_CREATE_FAILED, ORDER_TIMEOUT and
   * ORDER_VERIFY_ERROR all give BILLING_UNAVAILABLE. Any entry not listed, such as UNKNOWN,
   * SANDBOX_NOT_SUPPORT or PAYMENT_FAILED, falls through to ERROR.
   */
  fun to() = when (this) {
    INTERNAL_SERVER_ERROR -> TapPaymentResponseCode.SERVICE_UNAVAILABLE
    NETWORK_ERROR -> TapPaymentResponseCode.NETWORK_ERROR
    NOT_LOGIN -> TapPaymentResponseCode.NOT_LOGIN
    RATE_LIMIT_EXCEEDED -> TapPaymentResponseCode.RATE_LIMIT_EXCEEDED
    PAYMENT_TOO_MANY_REQUEST -> TapPaymentResponseCode.RATE_LIMIT_EXCEEDED
    ITEM_NOT_FOUND -> TapPaymentResponseCode.ITEM_UNAVAILABLE
    REPEAT_PURCHASE_NON_CONSUMABLE_GOODS -> TapPaymentResponseCode.ITEM_ALREADY_OWNED
    PRODUCT_HAS_UNFINISHED_PURCHASE -> TapPaymentResponseCode.ITEM_ALREADY_OWNED
    ORDER_NOT_FOUND -> TapPaymentResponseCode.BILLING_UNAVAILABLE
    ORDER_CREATE_FAILED -> TapPaymentResponseCode.BILLING_UNAVAILABLE
    ORDER_TIMEOUT -> TapPaymentResponseCode.BILLING_UNAVAILABLE
    ORDER_VERIFY_ERROR -> TapPaymentResponseCode.BILLING_UNAVAILABLE
    NOT_SUPPORT_PAYMENT -> TapPaymentResponseCode.FEATURE_NOT_SUPPORTED
    PAYMENT_ALREADY_PAID -> TapPaymentResponseCode.PAYMENT_ALREADY_PAID
    PAYMENT_DOUBLE_CONFIRM_ERROR, PAYMENT_CANCEL -> TapPaymentResponseCode.USER_CANCELED
    else -> TapPaymentResponseCode.ERROR
  }

  companion object {
    /**
     * Scans values() linearly, which builds a fresh array on each call. No two entries share a
     * number, so at most one matches. A number no entry carries, such as 99, returns null rather
     * than UNKNOWN.
     */
    fun fromInt(code: Int): ErrorCode? {
      return values().find {
        it.code == code
      }
    }
  }

}
