/*
 * Tests OnlineGameManager's login, game-server, pay and order-query calls against the local test
 * server routes, from a GameActivity that starts the configured modules. OnlineGameManager keeps
 * static state: login and pay methods, the user, cv status, server id, pay config, an in-progress
 * flag and queued login callbacks. start therefore resets each of these fields before every test.
 * Rec implements every callback type, so one recorder serves each call, and waitFor idles the main
 * looper until a result is recorded. Login comes first wherever server, pay or query calls follow.
 */
package online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;

import app.channel.LoginChannelBase;
import app.channel.TaptapPayChannel;
import cn.norrovia.base.NorroViaManager;
import cn.norrovia.base.ULModuleBase;
import cn.norrovia.module.sdk.ULTaptap;
import com.eclipsesource.json.JsonArray;
import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;
import com.taptap.sdk.login.TapTapLogin;
import common.Callback;
import example.GameActivity;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import stubserver.PaymentRoutes;
import stubserver.SdkServerRoutes;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class OnlineGameTest {
    /** Records what a callback got: "ok:<data>" or "fail:<msg>". */
    static class Rec<T> implements ResultCallback<T>, Callback<T>, PayCallback, OrderQueryCallback {
        final List<String> got = new ArrayList<>();
        /**
         * Holds the last success value and stays null after a failure, which lets preOrder return
         * the failure text instead.
         */
        T data;
        public void onSuccess(T d) { data = d; got.add("ok:" + d); }
        public void fail(String msg) { got.add("fail:" + msg); }
        /**
         * The Order callbacks record only the outcome. The order itself is dropped.
         */
        public void onSuccess(Order o) { got.add("paid"); }
        public void onCancel(Order o) { got.add("cancel"); }
        public void onFail(Order o, String msg) { got.add("fail:" + msg); }
        /**
         * Only the code is kept. The tests expect 1 for a paid order, 0 for unpaid, -2 for an
         * unknown order number and -1 for an empty one.
         */
        public void onResult(int code, String msg) { got.add("query:" + code); }
        String last() { return got.get(got.size() - 1); }
    }

    GameActivity game;
    ULTaptap taptap;

    /**
     * Runs up to 600 rounds of 25 ms (about 15 s), idling the looper each round so main-thread
     * callbacks run. If the condition never becomes true, it fails with "timed out".
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    @Before
    public void start() {
        // The routes are installed before the activity is built, so every request the test makes
        // reaches them.
        SdkServerRoutes.install();
        PaymentRoutes.install();
        OnlineGameManager.loginMethods.clear();
        OnlineGameManager.payMethods.clear();
        OnlineGameManager.currentUser = null;
        OnlineGameManager.cvStatus = -1;
        OnlineGameManager.serverId = -1;
        OnlineGameManager.payConfig = null;
        OnlineGameManager.loggingIn = false;
        OnlineGameManager.currentLoginChannel = null;
        OnlineGameManager.loginCallbacks.clear();
        TapTapLogin.setFailure(null);
        TapTapLogin.setDeviceUser("u1", "Player");
        // Building the activity starts the configured modules. ULTaptap is picked out of them for
        // its pay channel and that channel's login channel.
        game = Robolectric.buildActivity(GameActivity.class).setup().get();
        for (ULModuleBase m : NorroViaManager.modules) {
            if (m instanceof ULTaptap) taptap = (ULTaptap) m;
        }
    }

    /**
     * Logs in through the "taptap" method. A login that returns no user fails the test, with the
     * recorded line as the message.
     */
    UserInfo login() throws InterruptedException {
        Rec<UserInfo> rec = new Rec<>();
        OnlineGameManager.login("taptap", rec);
        waitFor(() -> !rec.got.isEmpty());
        assertNotNull(rec.last(), rec.data);
        return rec.data;
    }

    @Test
    public void loginSharesOneRequestAndChannelCalls() throws Exception {
        Rec<UserInfo> a = new Rec<>(), b = new Rec<>();
        // The second login is made while the first is in flight. Both receive the same UserInfo
        // instance, so a single request answered both callers.
        OnlineGameManager.login("taptap", a);
        OnlineGameManager.login("taptap", b);
        waitFor(() -> a.got.size() + b.got.size() == 2);
        assertEquals("taptap_u1", a.data.getOpenId());
        assertTrue(a.data == b.data);
        assertEquals(2, a.data.getServerList().size());
        // A successful login caches cv status 1.
        assertEquals(1, OnlineGameManager.getCachedCvStatus());

        LoginChannelBase channel = taptap.payChannel.loginChannel;
        Rec<String> openId = new Rec<>();
        // last() is read with no wait, so requestOpenId answers synchronously with the logged-in
        // openId.
        channel.requestOpenId(openId);
        assertEquals("ok:taptap_u1", openId.last());
        game.send("{\"cmd\":\"eventGetUserInfoMsg\",\"data\":{\"fromGame\":true,\"userData\":\"x\"}}");
        // The game's user-info command is also answered before send returns, carrying the user's
        // nickname.
        assertTrue(GameActivity.received.get(GameActivity.received.size() - 1).contains("\"nickName\":\"Player\""));

        Rec<Object> out = new Rec<>(), outListener = new Rec<>();
        channel.addLogoutCallback(outListener);
        // Logout reports success with null both to the caller and to the logout listener added
        // above.
        channel.logout(out);
        assertEquals("ok:null", out.last());
        assertEquals("ok:null", outListener.last());
        channel.login(game, new Rec<>());
        // A logout while this channel's login is still running fails at once with the fixed
        // message asserted below.
        channel.logout(out);
        assertEquals("fail:登录中无法退出登录", out.last());
    }

    @Test
    public void notOnlineGameLogsInWithoutCvStatus() throws Exception {
        // With isOnlineGame false, login still yields the user but leaves cv status at the -1 set
        // in start.
        NorroViaManager.config.set("isOnlineGame", false);
        assertEquals("taptap_u1", login().getOpenId());
        assertEquals(-1, OnlineGameManager.getCachedCvStatus());
    }

    @Test
    public void loginFailDialogRetriesAndExits() throws Exception {
        // The failing login shows a dialog. The failure is cleared before the positive button is
        // tapped, so the retry succeeds and the original callback gets the user.
        TapTapLogin.setFailure("no network");
        Rec<UserInfo> rec = new Rec<>();
        OnlineGameManager.login("taptap", rec);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        TapTapLogin.setFailure(null);
        assertEquals(android.view.View.VISIBLE, ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> !rec.got.isEmpty());
        assertEquals("taptap_u1", rec.data.getOpenId());

        TapTapLogin.setFailure("no network");
        taptap.payChannel.loginChannel.logout(null);
        taptap.payChannel.loginChannel.login(game, new Rec<>());
        AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
        // Waits for a new dialog, not the first one; its negative button finishes the game
        // activity.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != first);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(() -> game.isFinishing());
    }

    @Test
    public void gameServerRankMapNoticeAndInfo() throws Exception {
        login();
        Rec<UserInfo> server = new Rec<>();
        // Logs into server id 2. The test server answers with an ogUserId starting with "og" and
        // the server name "S2".
        OnlineGameManager.loginGameServer(2, server);
        waitFor(() -> !server.got.isEmpty());
        assertTrue(server.last(), server.data.getOgUserId().startsWith("og"));
        assertEquals("S2", OnlineGameManager.getCurrentServer().getString("serverName", ""));
        // This compares the whole JSON text, so key order matters.
        assertEquals("{\"rankId\":\"102\",\"type\":\"level\"}", OnlineGameManager.getRankMap().toString());
        Rec<JsonValue> notice = new Rec<>();
        OnlineGameManager.getGameNotice(notice);
        waitFor(() -> !notice.got.isEmpty());
        assertEquals("Welcome", notice.data.asArray().get(0).asObject().getString("title", ""));
        // Paths get the "/sdkserver" prefix, which becomes "/sdkservertest" once isOnlineTestMode
        // is set.
        assertEquals("/sdkserver/x", OnlineGameManager.getServerPath("/x"));
        assertEquals("taptap", OnlineGameManager.getLoginMethodsJson().get(0).asObject().getString("name", ""));

        NorroViaManager.config.set("isOnlineTestMode", true);
        Rec<Integer> cv = new Rec<>();
        OnlineGameManager.getCvStatus("taptap", cv);
        // In test mode, getCvStatus answers 3 before returning; no wait is needed.
        assertEquals("ok:3", cv.last());
        assertEquals("/sdkservertest/x", OnlineGameManager.getServerPath("/x"));
    }

    String preOrder(String payId) throws InterruptedException {
        Rec<String> rec = new Rec<>();
        OnlineGameManager.doPreOrder(payId, "ext", rec);
        waitFor(() -> !rec.got.isEmpty());
        // Returns the order number on success, else the "fail:..." line, so failures can be
        // compared with assertEquals.
        return rec.data != null ? rec.data : rec.last();
    }

    /**
     * Does not wait. Price and config errors are answered at once, and the other tests wait for
     * the result themselves.
     */
    Rec<Object> pay(String payId, String orderNo) {
        Rec<Object> rec = new Rec<>();
        OnlineGameManager.pay(payId, orderNo, "ext", rec);
        return rec;
    }

    Rec<Object> query(String orderNo) throws InterruptedException {
        Rec<Object> rec = new Rec<>();
        OnlineGameManager.queryOrder(orderNo, rec);
        waitFor(() -> !rec.got.isEmpty());
        return rec;
    }

    @Test
    public void payInfoPreOrderPayAndQuery() throws Exception {
        login();
        Rec<JsonObject> info = new Rec<>();
        OnlineGameManager.getPayInfo(info);
        waitFor(() -> !info.got.isEmpty());
        // Pay info is keyed by payId, and payId "1" carries the price "600".
        assertEquals("600", info.data.get("1").asObject().getString("price", ""));

        String unpaidNo = preOrder("1");
        // Paying an order that nobody marked paid ends in failure, and the query for it then gives
        // 0.
        Rec<Object> unpaid = pay("1", unpaidNo);
        waitFor(() -> !unpaid.got.isEmpty());
        assertTrue(unpaid.last(), unpaid.last().startsWith("fail:"));
        assertEquals("query:0", query(unpaidNo).last());
        // The server also records a preorder_success event under the order number. The test waits
        // for it, since it can land after the callbacks.
        waitFor(() -> SdkServerRoutes.EVENTS.stream().anyMatch(e -> unpaidNo.equals(e.getString("orderNo", ""))
                && "preorder_success".equals(e.getString("event", ""))));

        String paidNo = preOrder("1");
        Rec<Object> paid = pay("1", paidNo);
        // Paying creates a trade for the order on the payment routes. Marking its transaction paid
        // lets the pay end in "paid", and the query then gives 1.
        waitFor(() -> PaymentRoutes.tradeFor(paidNo) != null);
        PaymentRoutes.setPaid(PaymentRoutes.tradeFor(paidNo).getString("transaction_id", ""));
        waitFor(() -> !paid.got.isEmpty());
        assertEquals("paid", paid.last());
        assertEquals("query:1", query(paidNo).last());
        assertEquals("query:-2", query("SO-unknown").last());
    }

    @Test
    public void errorPathsReachEveryQueuedCaller() throws Exception {
        String host = NorroViaManager.config.getString("onlineHost", "");
        // onlineHost points at port 1 on the local machine, and both queued logins end in failure.
        // The real host is restored afterwards.
        NorroViaManager.config.set("onlineHost", "http://127.0.0.1:1");
        Rec<UserInfo> a = new Rec<>(), b = new Rec<>();
        OnlineGameManager.login("taptap", a);
        OnlineGameManager.login("taptap", b);
        waitFor(() -> a.got.size() + b.got.size() == 2);
        assertTrue(a.last().startsWith("fail:") && b.last().startsWith("fail:"));
        NorroViaManager.config.set("onlineHost", host);

        // This second method never answers. It only shows that starting another method during a
        // login is refused at once.
        OnlineGameManager.addLoginMethod(new LoginMethod("other", "", "other") {
            public void requestLogin(ResultCallback<LoginCredentials> cb) {
            }
        });
        Rec<UserInfo> first = new Rec<>(), second = new Rec<>();
        OnlineGameManager.login("taptap", first);
        OnlineGameManager.login("other", second);
        assertTrue(second.last(), second.last().contains("不允许登录过程中调用其它登录方法"));
        waitFor(() -> !first.got.isEmpty());
        assertNotNull(first.data);

        Rec<JsonObject> info = new Rec<>();
        OnlineGameManager.getPayInfo(info);
        waitFor(() -> !info.got.isEmpty());
        // Adding payId 9 to the returned object changes the results of the pre-order and pay calls
        // below, so this object is the config OnlineGameManager reads. A price of "6.00" is
        // rejected, where "600" passes.
        info.data.set("9", new JsonObject().add("price", "6.00").add("proName", "x"));
        assertEquals("fail:payId对应计费点价格配置错误:6.00", preOrder("9"));
        assertEquals("fail:payId对应计费点价格配置错误:6.00", pay("9", "SO1").last());
        // An unknown payId fails both the pre-order and the pay call, with the id in the message.
        assertEquals("fail:payId对应计费点配置不存在:404", preOrder("404"));
        assertEquals("fail:payId对应计费点配置不存在:404", pay("404", "SO1").last());
        assertEquals("query:-1", query("").last());

        // A success code without pre-order data is a failure the caller hears.
        StubServer.route(OnlineGameManager.getServerPath("/preorder"), r -> StubServer.Response.json("{\"code\":1}"));
        // The route now answers code 1 with no data, and the caller receives "fail:null".
        assertEquals("fail:null", preOrder("1"));

        // With isPayEnabled false, pay fails at once with the fixed message.
        NorroViaManager.config.set("isPayEnabled", false);
        assertEquals("fail:支付功能不支持或未开启", pay("1", "SO1").last());
    }
}
