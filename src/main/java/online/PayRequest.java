package online;

import com.eclipsesource.json.JsonObject;

/**
 * 交给支付方法的支付请求
 */
public class PayRequest {
    private final String sdkOrderId;
    private final String openId;
    private final OrderInfo orderInfo;
    private final String extra;
    private final JsonObject preOrder;

    public PayRequest(String sdkOrderId, String openId, OrderInfo orderInfo, String extra, JsonObject preOrder) {
        this.sdkOrderId = sdkOrderId;
        this.openId = openId;
        this.orderInfo = orderInfo;
        this.extra = extra;
        this.preOrder = preOrder;
    }

    public String getSdkOrderId() {
        return sdkOrderId;
    }

    public OrderInfo getOrderInfo() {
        return orderInfo;
    }

    public String getExtra() {
        return extra;
    }

}
