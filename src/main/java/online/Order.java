package online;

/**
 * 支付结果中的订单
 */
public class Order {
    private final String sdkOrderId;
    private final String platformOrderId;
    private final String productId;
    private final String productName;
    private final String fee;
    private String message;

    public Order(String sdkOrderId, String platformOrderId, String productId, String productName, String fee) {
        this.sdkOrderId = sdkOrderId;
        this.platformOrderId = platformOrderId;
        this.productId = productId;
        this.productName = productName;
        this.fee = fee;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return "Order{sdkOrderId=" + sdkOrderId + ", platformOrderId=" + platformOrderId + ", productId=" + productId + ", productName=" + productName + ", fee=" + fee + ", message=" + message + "}";
    }
}
