package com.taptap.payment.core;

/**
 * Holds this module's string resource ids. The fields are static but not final, so each read
 * happens at runtime rather than being inlined, and none can serve as a switch case label.
 */
public final class R {
  /**
   * The private constructor blocks instantiation from outside; only the static fields are meant to
   * be read.
   */
  private R() {
  }

  /**
   * Ids rise with the alphabetical order of the names but skip some values, for example 2131886232
   * to 2131886234 and 2131886115 to 2131886225, so an id cannot be worked out from its neighbours.
   */
  public static final class string {
    public static int activity_order_title = 2131886107;

    public static int activity_payment_loading_failed = 2131886108;

    public static int dialog_confirm_payment_button_cancel = 2131886225;

    public static int dialog_confirm_payment_button_sure = 2131886226;

    public static int dialog_confirm_payment_content = 2131886227;

    public static int dialog_confirm_payment_title = 2131886228;

    public static int dialog_confirm_region_cancel = 2131886229;

    public static int dialog_confirm_region_confirm = 2131886230;

    public static int dialog_confirm_region_content = 2131886231;

    public static int dialog_confirm_region_title = 2131886232;

    /**
     * Same id as protocol R.string.double_confirm_payment_error. Every name the two string
     * classes share carries the same number, so they must be kept in step.
     */
    public static int double_confirm_payment_error = 2131886234;

    public static int page_payment_choose_your_country = 2131886342;

    public static int page_payment_create_card_info_title = 2131886343;

    public static int page_payment_create_new_card_title = 2131886344;

    public static int page_payment_error = 2131886345;

    public static int page_payment_got_it = 2131886346;

    public static int page_payment_load_more_channel = 2131886347;

    public static int page_payment_not_available = 2131886348;

    public static int page_payment_offer_detail = 2131886349;

    public static int page_payment_processing = 2131886350;

    public static int page_payment_refund_policy_title = 2131886351;

    public static int page_payment_succeed = 2131886352;

    public static int page_payment_terms_refund_policy_pefix = 2131886353;

    public static int page_payment_terms_refund_policy_suffix = 2131886354;

    public static int page_payment_terms_title = 2131886355;

    public static int page_payment_title = 2131886356;

    public static int page_purchase_input_card_invalid = 2131886357;

    public static int page_purchase_on_internal_server_error = 2131886358;

    public static int page_purchase_on_network_error = 2131886359;

    public static int page_purchase_on_payment_canceled = 2131886360;

    public static int page_purchase_on_payment_currency_code_not_support = 2131886361;

    public static int page_purchase_on_payment_failed = 2131886362;

    public static int page_purchase_on_sandbox_not_support = 2131886363;

    public static int page_purchase_on_time_not_sync = 2131886364;

    public static int page_purchase_on_too_many_request = 2131886365;

    public static int page_purchase_pay = 2131886366;

    public static int page_purchase_payment_methods_fee = 2131886367;

    public static int page_purchase_payment_methods_last_used = 2131886368;

    public static int page_purchase_payment_methods_other_payment_methods = 2131886369;

    public static int page_purchase_payment_methods_title = 2131886370;

    public static int page_purchase_payment_methods_use_new_card = 2131886371;

    public static int page_purchase_product_tax = 2131886372;

    public static int page_purchase_region_description = 2131886373;

    public static int page_purchase_region_title = 2131886374;

    public static int page_purchase_select_a_payment_method = 2131886375;

    public static int page_purchase_subtotal = 2131886376;

    public static int page_purchase_title = 2131886377;

    public static int page_region_change_region_failed = 2131886378;

    public static int page_region_search = 2131886379;

    public static int page_region_search_region = 2131886380;

    public static int page_region_title = 2131886381;

    public static int payment_error_account_anomaly = 2131886387;

    public static int payment_error_account_transaction_limit_exceeded = 2131886388;

    public static int payment_error_balance_is_insufficient = 2131886389;

    /**
     * Blocks instantiation of this nested holder.
     */
    private string() {
    }
  }
}
