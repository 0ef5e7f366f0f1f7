/*
 * Runnable that resumes a payment deferred by login, calling doPayAfterLogin with the order data
 * held by a PayLoginCallback.
 */
package app.channel;

public class PayAfterLoginTask implements Runnable {
    public final PayLoginCallback payLoginCallback;

    public PayAfterLoginTask(PayLoginCallback payLoginCallback) {
        this.payLoginCallback = payLoginCallback;
    }

    @Override
    public void run() {
        payLoginCallback.payChannel.
                doPayAfterLogin(payLoginCallback.sdkOrderId, payLoginCallback.orderInfo, payLoginCallback.extra, payLoginCallback.order);
    }
}
