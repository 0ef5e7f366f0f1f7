package online;

/**
 * 支付结果回调
 */
public interface PayCallback {
    void onSuccess(Order order);

    void onCancel(Order order);

    void onFail(Order order, String msg);

    default void onFailure(Order order, String msg) {
        onFail(order, msg);
    }

    default void onError(Order order) {
        onFail(order, order.getMessage());
    }
}
