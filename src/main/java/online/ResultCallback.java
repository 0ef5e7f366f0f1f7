package online;

/**
 * 网游接口的结果回调
 */
public interface ResultCallback<T> {
    void onSuccess(T data);

    void fail(String msg);
}
