/*
 * Callbacks a BuyQuantityCache listener receives on state changes.
 */
package buyquantity;

public interface BuyQuantityListener {
    void onRegister();
    void onKeyActions();
    void onActive();
    void onPay();
    void onNextDayOpen();
}
