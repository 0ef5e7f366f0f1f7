package callback;

/**
 * Receives a value that is handed over instead of returned.
 */
public interface ValueCallback<T> {
    void onValue(T value);
}
