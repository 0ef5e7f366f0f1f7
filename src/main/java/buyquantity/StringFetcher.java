/*
 * Asynchronous source of a string, delivered through a ValueCallback.
 */
package buyquantity;

import callback.ValueCallback;

public interface StringFetcher {
    void fetch(ValueCallback<String> callback);
}
