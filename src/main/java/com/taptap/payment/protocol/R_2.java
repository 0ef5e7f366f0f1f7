package com.taptap.payment.protocol;

/**
 * Holds the protocol module's resource ids, grouped by resource type. The fields are static but
 * not final, so reads happen at runtime and none can be a switch case label.
 */
public final class R_2 {
  /**
   * Not instantiable from outside; only the static members are read.
   */
  private R_2() {
  }

  /**
   * Colour ids run without gaps from 2131100002 to 2131100035 in the alphabetical order of the
   * names. A field's position in the list therefore equals its offset from the first id, for
   * example Black50 is fifth and 2131100006.
   */
  public static final class color {
    public static int tc_TapInternational_Color_Black10 = 2131100002;

    public static int tc_TapInternational_Color_Black20 = 2131100003;

    public static int tc_TapInternational_Color_Black30 = 2131100004;

    public static int tc_TapInternational_Color_Black40 = 2131100005;

    public static int tc_TapInternational_Color_Black50 = 2131100006;

    public static int tc_TapInternational_Color_Black60 = 2131100007;

    public static int tc_TapInternational_Color_Black70 = 2131100008;

    public static int tc_TapInternational_Color_Blue40 = 2131100009;

    public static int tc_TapInternational_Color_Blue60 = 2131100010;

    public static int tc_TapInternational_Color_Blue80 = 2131100011;

    public static int tc_TapInternational_Color_Border = 2131100012;

    public static int tc_TapInternational_Color_Caption = 2131100013;

    public static int tc_TapInternational_Color_Coral40 = 2131100014;

    public static int tc_TapInternational_Color_Coral60 = 2131100015;

    public static int tc_TapInternational_Color_Coral80 = 2131100016;

    public static int tc_TapInternational_Color_Divider = 2131100017;

    public static int tc_TapInternational_Color_Green40 = 2131100018;

    public static int tc_TapInternational_Color_Green60 = 2131100019;

    public static int tc_TapInternational_Color_Green80 = 2131100020;

    public static int tc_TapInternational_Color_Lilac40 = 2131100021;

    public static int tc_TapInternational_Color_Lilac60 = 2131100022;

    public static int tc_TapInternational_Color_Lilac80 = 2131100023;

    public static int tc_TapInternational_Color_Modal = 2131100024;

    public static int tc_TapInternational_Color_Overlay = 2131100025;

    public static int tc_TapInternational_Color_Overlay_white = 2131100026;

    public static int tc_TapInternational_Color_PrimaryBlack = 2131100027;

    public static int tc_TapInternational_Color_PrimaryBlue = 2131100028;

    public static int tc_TapInternational_Color_PrimaryCoral = 2131100029;

    public static int tc_TapInternational_Color_PrimaryGreen = 2131100030;

    public static int tc_TapInternational_Color_PrimaryLilac = 2131100031;

    public static int tc_TapInternational_Color_PrimaryWhite = 2131100032;

    public static int tc_TapInternational_Color_White10 = 2131100033;

    public static int tc_TapInternational_Color_White20 = 2131100034;

    public static int tc_TapInternational_Color_White_Body = 2131100035;

    /**
     * Blocks instantiation of this nested holder.
     */
    private color() {
    }
  }

  /**
   * Every id here except wechat_pay_not_install equals the core R_2.string field of the same name.
   * For example, page_purchase_on_network_error is 2131886359 in both, so a change in one class
   * must be matched in the other.
   */
  public static final class string {
    public static int double_confirm_payment_error = 2131886234;

    public static int page_purchase_on_internal_server_error = 2131886358;

    public static int page_purchase_on_network_error = 2131886359;

    public static int page_purchase_on_payment_canceled = 2131886360;

    public static int page_purchase_on_payment_currency_code_not_support = 2131886361;

    public static int page_purchase_on_payment_failed = 2131886362;

    public static int page_purchase_on_sandbox_not_support = 2131886363;

    public static int page_purchase_on_time_not_sync = 2131886364;

    public static int page_purchase_on_too_many_request = 2131886365;

    /**
     * This is the only name in this group that has no field in core R_2.string.
     */
    public static int wechat_pay_not_install = 2131886606;

    /**
     * Blocks instantiation of this nested holder.
     */
    private string() {
    }
  }

  /**
   * Style ids run without gaps from 2131951930 to 2131951967, one per name in listed order. That
   * makes 38 styles.
   */
  public static final class style {
    public static int TapInternational = 2131951930;

    public static int TapInternational_TextAppearance = 2131951931;

    public static int TapInternational_TextAppearance_Body = 2131951932;

    public static int TapInternational_TextAppearance_Body_12 = 2131951933;

    public static int TapInternational_TextAppearance_Body_13 = 2131951934;

    public static int TapInternational_TextAppearance_Body_14 = 2131951935;

    public static int TapInternational_TextAppearance_Body_16 = 2131951936;

    public static int TapInternational_TextAppearance_Body_16_Bold = 2131951937;

    public static int TapInternational_TextAppearance_Body_16_Italic = 2131951938;

    public static int TapInternational_TextAppearance_Caption = 2131951939;

    public static int TapInternational_TextAppearance_Caption_10 = 2131951940;

    public static int TapInternational_TextAppearance_Caption_11 = 2131951941;

    public static int TapInternational_TextAppearance_Caption_11_Bold = 2131951942;

    public static int TapInternational_TextAppearance_Caption_8 = 2131951943;

    public static int TapInternational_TextAppearance_Caption_8_Bold = 2131951944;

    public static int TapInternational_TextAppearance_Heading = 2131951945;

    public static int TapInternational_TextAppearance_Heading_12 = 2131951946;

    public static int TapInternational_TextAppearance_Heading_12_Bold = 2131951947;

    public static int TapInternational_TextAppearance_Heading_12_Bold_Italic = 2131951948;

    public static int TapInternational_TextAppearance_Heading_13 = 2131951949;

    public static int TapInternational_TextAppearance_Heading_13_Bold = 2131951950;

    public static int TapInternational_TextAppearance_Heading_14 = 2131951951;

    public static int TapInternational_TextAppearance_Heading_14_Bold = 2131951952;

    public static int TapInternational_TextAppearance_Heading_14_Bold_Italic = 2131951953;

    public static int TapInternational_TextAppearance_Heading_16 = 2131951954;

    public static int TapInternational_TextAppearance_Heading_16_Bold = 2131951955;

    public static int TapInternational_TextAppearance_Heading_16_Bold_Italic = 2131951956;

    public static int TapInternational_TextAppearance_Heading_20 = 2131951957;

    public static int TapInternational_TextAppearance_Heading_20_Bold = 2131951958;

    public static int TapInternational_TextAppearance_Heading_20_Bold_Italic = 2131951959;

    public static int TapInternational_TextAppearance_Heading_24 = 2131951960;

    public static int TapInternational_TextAppearance_Heading_24_Bold = 2131951961;

    public static int TapInternational_TextAppearance_Heading_24_Bold_Italic = 2131951962;

    public static int TapInternational_TextAppearance_Heading_36 = 2131951963;

    public static int TapInternational_TextAppearance_Heading_36_Bold = 2131951964;

    public static int TapInternational_TextAppearance_Heading_68 = 2131951965;

    public static int TapInternational_TextAppearance_Heading_68_Bold = 2131951966;

    public static int TapInternational_TextAppearance_Heading_68_Bold_Italic = 2131951967;

    /**
     * Blocks instantiation of this nested holder.
     */
    private style() {
    }
  }
}
