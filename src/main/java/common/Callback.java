package common;

/**
 * Result of an asynchronous call: onSuccess with the value, or fail with a message.
 */
public interface Callback<T> {
    void onSuccess(T data);

    void fail(String message);
}
