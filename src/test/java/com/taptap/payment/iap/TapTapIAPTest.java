/*
 * Robolectric tests drive the in-app purchase API, taken from TapTapPayment, against the IapRoutes
 * and PaymentRoutes stubs: product queries, billing flows, their errors, and finishing a paid
 * purchase. setUp installs both stubs, starts the payment core and signs in a device user before
 * each test. Callbacks write into the two-slot answer array and await polls it while idling the
 * main looper; slot 0 holds the result, or "ok" when the callback's result is null, and slot 1
 * holds the data.
 */
package com.taptap.payment.iap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.taptap.payment.core.api.TapTapPayment;
import com.taptap.payment.core.initializer.TapPaymentCoreStarter;
import com.taptap.payment.iap.api.BillingFlowParams;
import com.taptap.payment.iap.api.FinishPurchaseParams;
import com.taptap.payment.iap.api.ITapIAP;
import com.taptap.payment.iap.api.QueryProductDetailsParams;
import com.taptap.payment.iap.api.bean.ProductDetailListBean;
import com.taptap.payment.protocol.bean.PurchaseInternalBean;
import com.taptap.payment.protocol.bean.TapPaymentResponseCode;
import com.taptap.payment.protocol.bean.TapPaymentResult;
import com.taptap.sdk.login.TapTapLogin;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.IapRoutes;
import stubserver.PaymentRoutes;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TapTapIAPTest {
    private ITapIAP iap;
    private Activity activity;
    /**
     * Final so the callback lambdas can write into it; tests clear slot 0 before reusing it for
     * another call.
     */
    private final Object[] answer = new Object[2];

    @Before
    public void setUp() {
        IapRoutes.install();
        PaymentRoutes.install();
        TapPaymentCoreStarter.init(RuntimeEnvironment.getApplication());
        iap = TapTapPayment.INSTANCE.getIap();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        TapTapLogin.setDeviceUser("player-1", "Player");
        TapTapLogin.login(activity, new TapTapLogin.LoginCallback() {
            public void onSuccess(com.taptap.sdk.login.TapTapAccount account) {
            }

            public void onFail(String message) {
            }
        });
        // Idling the main looper delivers the login before any test runs.
        shadowOf(Looper.getMainLooper()).idle();
        answer[0] = answer[1] = null;
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Deadline of 60 s; each 20 ms pass idles the main looper so posted callbacks run, and a
        // last check fails with a message if nothing came.
        long end = System.currentTimeMillis() + 60_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("no answer in time", done.getAsBoolean());
    }

    private ProductDetailListBean query(List<String> ids) throws InterruptedException {
        iap.queryProductDetailsAsync(new QueryProductDetailsParams(ids), ITapIAP.ProductType.INAPP,
                (result, details) -> { answer[0] = result; answer[1] = details; });
        // Either slot being set ends the wait; a query that succeeds leaves the result slot null.
        await(() -> answer[0] != null || answer[1] != null);
        assertNull(answer[0]);
        return (ProductDetailListBean) answer[1];
    }

    @Test
    public void productDetailsComeBackAndUnknownIdsAreUnavailable() throws InterruptedException {
        ProductDetailListBean details = query(Arrays.asList("gem_60", "gem_300", "vip_month", "no_such"));
        // Three known ids come back as details and the unknown one is listed as unavailable.
        assertEquals(3, details.getList().size());
        assertEquals("0.99", details.getList().get(0).getPrice().getAmount().toPlainString());
        assertEquals(Arrays.asList("no_such"), details.getUnavailableProductIds());
    }

    @Test
    public void manyIdsGoOutInBatchesOfAHundredAndComeBackMerged() throws InterruptedException {
        List<String> ids = new ArrayList<>();
        // 247 missing ids plus 3 known ones make 250, which in batches of 100 is 100 + 100 + 50,
        // so the stub's query counter must grow by exactly 3 and the answers merge into one list.
        for (int i = 0; i < 247; i++) {
            ids.add("missing_" + i);
        }
        ids.addAll(Arrays.asList("gem_60", "gem_300", "vip_month"));
        int before = IapRoutes.productQueries.get();
        ProductDetailListBean details = query(ids);
        assertEquals(3, IapRoutes.productQueries.get() - before);
        assertEquals(3, details.getList().size());
        assertEquals(247, details.getUnavailableProductIds().size());
        assertNotNull(details.getAppInfo());
    }

    private void buy(String productId) {
        buy(productId, "upi");
    }

    private void buy(String productId, String method) {
        // launchBillingFlow returns null when it accepts the call, and the outcome arrives later
        // through the callback.
        assertNull(iap.launchBillingFlow(activity, new BillingFlowParams(productId, method),
                (result, purchase) -> { answer[0] = result == null ? "ok" : result; answer[1] = purchase; }));
    }

    @Test
    public void billingFlowOnAnUnpaidOrderFailsAfterPolling() throws InterruptedException {
        buy("gem_300");
        await(() -> answer[0] != null);
        assertEquals(TapPaymentResponseCode.ERROR, ((TapPaymentResult) answer[0]).getCode());
        // An order never paid ends, after polling, in ERROR with this exact message, trailing
        // space included, and no purchase.
        assertEquals("Confirm Purchase didn't Pay ", ((TapPaymentResult) answer[0]).getMessage());
        assertNull(answer[1]);
    }

    @Test
    public void paymentFailuresBeforeConfirmationAnswerTheirOwnErrorAndCloseTheOrder() throws InterruptedException {
        buy("gem_60", "stripe");
        await(() -> answer[0] != null);
        // An unsupported method answers FEATURE_NOT_SUPPORTED; the order's state on the stub is
        // then polled on its own, since it may change after the answer came.
        assertEquals(TapPaymentResponseCode.FEATURE_NOT_SUPPORTED, ((TapPaymentResult) answer[0]).getCode());
        await(() -> IapRoutes.state(IapRoutes.latestOrderId()) == 4);

        // WeChat app pay reaches its own answer under the host: the trade's processing fails.
        answer[0] = null;
        buy("gem_60", "wechat_pay_app");
        await(() -> answer[0] != null);
        assertEquals("WeChat is not installed", ((TapPaymentResult) answer[0]).getMessage());
        await(() -> IapRoutes.state(IapRoutes.latestOrderId()) == 4);
    }

    @Test
    public void serverAndParameterErrorsComeBackAsResults() throws InterruptedException {
        // Null arguments are refused at once with an ERROR result instead of null.
        assertEquals(TapPaymentResponseCode.ERROR, iap.launchBillingFlow(null, null, null).getCode());
        buy("no_such");
        await(() -> answer[0] != null);
        // An unknown product answers ITEM_UNAVAILABLE.
        assertEquals(TapPaymentResponseCode.ITEM_UNAVAILABLE, ((TapPaymentResult) answer[0]).getCode());

        // Signed out, the purchase answers NOT_LOGIN.
        TapTapLogin.logout();
        answer[0] = null;
        buy("gem_60");
        await(() -> answer[0] != null);
        assertEquals(TapPaymentResponseCode.NOT_LOGIN, ((TapPaymentResult) answer[0]).getCode());
    }

    @Test
    public void paidPurchaseReachesTheListenerAndFinishingCompletesIt() throws InterruptedException {
        // The last order id is kept so the wait can tell when this purchase has created a new one;
        // the trade for that order then appears in PaymentRoutes, and marking its transaction paid
        // lets the flow answer.
        String last = IapRoutes.latestOrderId();
        buy("gem_60");
        await(() -> IapRoutes.latestOrderId() != null && !IapRoutes.latestOrderId().equals(last));
        String orderId = IapRoutes.latestOrderId();
        await(() -> PaymentRoutes.tradeFor(orderId) != null);
        PaymentRoutes.setPaid(PaymentRoutes.tradeFor(orderId).getString("transaction_id", ""));
        await(() -> answer[0] != null);
        assertEquals("ok", answer[0]);
        PurchaseInternalBean purchase = (PurchaseInternalBean) answer[1];
        assertEquals(PurchaseInternalBean.State.PAID, purchase.getState());
        // A paid purchase stays unfinished until finishPurchaseAsync completes it with its order
        // id and token.
        assertTrue(unfinished().contains(purchase.getOrderId()));

        answer[0] = answer[1] = null;
        iap.finishPurchaseAsync(new FinishPurchaseParams(purchase.getOrderId(), purchase.getPurchaseToken()),
                (result, finished) -> { answer[0] = result == null ? "ok" : result; answer[1] = finished; });
        await(() -> answer[0] != null);
        assertEquals(PurchaseInternalBean.State.COMPLETED, ((PurchaseInternalBean) answer[1]).getState());
        assertTrue(!unfinished().contains(purchase.getOrderId()));
    }

    /**
     * Collects the order ids of unfinished in-app purchases; slot 0 is set only after the list is
     * filled, so the wait returns with every id in place.
     */
    private List<String> unfinished() throws InterruptedException {
        List<String> ids = new ArrayList<>();
        answer[0] = null;
        iap.queryUnfinishedPurchaseAsync(ITapIAP.ProductType.INAPP, (result, purchases) -> {
            purchases.forEach(p -> ids.add(p.getOrderId()));
            answer[0] = result == null ? "ok" : result;
        });
        await(() -> answer[0] != null);
        return ids;
    }
}
