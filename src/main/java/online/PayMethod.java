package online;

/**
 * 支付方法，由支付渠道注册到OnlineGameManager
 */
public abstract class PayMethod {
    private final String name;
    private final String appSecret;
    private final String channel;
    private final String productId;
    private final int payType;

    public PayMethod(String name, String appSecret, String channel, String productId, int payType) {
        this.name = name;
        this.appSecret = appSecret;
        this.channel = channel;
        this.productId = productId;
        this.payType = payType;
    }

    public abstract void onPay(PayRequest request, PayCallback callback);

    public abstract void onQueryOrder(String orderId, OrderQueryCallback callback);

    public String getName() {
        return name;
    }

    public String getChannel() {
        return channel;
    }

    public int getPayType() {
        return payType;
    }
}
