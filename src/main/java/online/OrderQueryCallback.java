package online;

/**
 * 订单查询回调，code: 1已支付，0未支付，-2、-1查询失败
 */
public interface OrderQueryCallback {
    void onResult(int code, String msg);

    default void onFail(int code, String msg) {
        onResult(code, msg);
    }
}
