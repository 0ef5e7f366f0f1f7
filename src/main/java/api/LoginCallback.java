package api;

/**
 * Result of a sign-in: onSuccess with the signed-in account, or fail with the reason.
 */
public interface LoginCallback<T> {
    void onSuccess(T result);

    void fail(String msg);
}
