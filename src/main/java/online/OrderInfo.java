package online;

/**
 * 计费点对应的商品信息
 */
public class OrderInfo {
    private final String payId;
    private final String productId;
    private final String fee;
    private final String productName;
    private final String productDesc;

    public OrderInfo(String payId, String productId, String fee, String productName, String productDesc) {
        this.payId = payId;
        this.productId = productId;
        this.fee = fee;
        this.productName = productName;
        this.productDesc = productDesc;
    }

    public String getProductId() {
        return productId;
    }

    public String getFee() {
        return fee;
    }

    public String getProductName() {
        return productName;
    }

}
