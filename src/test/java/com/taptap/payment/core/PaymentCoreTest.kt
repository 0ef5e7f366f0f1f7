/*
 * Kotlin Robolectric tests run the payment core against the PaymentRoutes stub: the map of
 * supported methods, the pay flow with login, transaction queries, confirm and cancel, and error
 * codes with their texts. Recorder turns each listener callback into a string so a whole flow can
 * be compared as a list. PaymentTestKit.start brings up the game activity, waits for the server
 * map, then signs out, so every test begins with the map loaded and no user; pay hands back its
 * Recorder at once while callbacks arrive later and are awaited with waitFor.
 */
package com.taptap.payment.core

import android.app.Activity
import android.os.Looper
import com.taptap.payment.core.api.TapTapPayment
import com.taptap.payment.core.api.TapTapPaymentListener
import com.taptap.payment.core.api.bean.TapTapPayInfoBean
import com.taptap.payment.core.api.bean.TapTapQueryInfoRequestBean
import com.taptap.payment.core.api.pay
import com.taptap.payment.core.initializer.TapPaymentCoreStarter
import com.taptap.payment.protocol.R
import com.taptap.payment.protocol.bean.PaymentBusinessType
import com.taptap.payment.protocol.bean.PaymentMethodBean
import com.taptap.payment.protocol.bean.TapPaymentResponseCode
import com.taptap.payment.protocol.bean.TapTapTransaction
import com.taptap.payment.protocol.error.ErrorCode
import com.taptap.payment.protocol.error.PaymentException
import com.taptap.payment.protocol.error.toErrorText
import com.taptap.payment.protocol.serialization.BigNumberSerializer
import com.taptap.sdk.kit.internal.json.TapJson
import com.taptap.sdk.login.TapTapLogin
import example.GameActivity
import java.math.BigDecimal
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubserver.PaymentRoutes

/** Records a payment's callbacks as "created", "process", "success" and "failure:CODE:message". */
class Recorder : TapTapPaymentListener {
    val events = mutableListOf<String>()
    /**
     * Set by onCreated so a test can read the transaction id and mark it paid on the stub.
     */
    var transaction: TapTapTransaction? = null
    override fun onCreated(transaction: TapTapTransaction) { this.transaction = transaction; events += "created" }
    override fun onProcess(transaction: TapTapTransaction) { events += "process" }
    override fun onSuccess(transaction: TapTapTransaction) { events += "success:${transaction.status}" }
    override fun onFailure(transaction: TapTapTransaction?, exception: PaymentException) {
        events += "failure:${exception.code}:${exception.message}"
    }
    /**
     * True once a success or failure string is present; created and process alone do not end a
     * flow.
     */
    fun ended() = events.any { it.startsWith("success") || it.startsWith("failure") }
}

object PaymentTestKit {
    /**
     * Polls until a deadline of now plus seconds × 1000 ms, 30 s by default, idling the main
     * looper on each 20 ms pass so posted callbacks run; the final check repeats the condition, so
     * one met at the deadline still passes.
     */
    fun waitFor(seconds: Int = 30, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + seconds * 1000L
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertTrue("timed out", condition())
    }

    /** The game opened: its modules start the payment core, which loads the server's method map. */
    fun start(): Activity {
        PaymentRoutes.install()
        // Clears a login failure a previous test may have set.
        TapTapLogin.setFailure(null)
        TapTapLogin.setDeviceUser("open-1", "Player")
        val game = Robolectric.buildActivity(GameActivity::class.java).setup().get()
        // Support for this method is the sign that the server map has replaced the built-in one.
        waitFor { TapTapPayment.isPaymentMethodSupported("PayPal") }
        // Signing out makes each pay log in again with device user open-1.
        TapTapLogin.logout()
        return game
    }

    /**
     * Every payment uses the same price, 6.00 CNY for "60 gems"; only activity, method and order
     * vary.
     */
    fun pay(activity: Activity, method: String, order: String): Recorder = Recorder().also {
        TapTapPayment.pay(
            TapTapPayInfoBean(activity, null, order, PaymentBusinessType.DEFAULT, method,
                PaymentMethodBean.Type.CHECKOUT_PAYMENT, null, null,
                TapTapTransaction.Price(BigDecimal("6.00"), "CNY"), "60 gems", null), it)
    }
}

@RunWith(RobolectricTestRunner::class)
class PaymentCoreTest {
    private lateinit var activity: Activity

    @Before
    fun setUp() {
        activity = PaymentTestKit.start()
    }

    @Test
    fun methodMapIsDefaultThenServersThenCached() {
        val context = activity.applicationContext
        // Clearing the core's preferences removes any cached map, and the base URL property points
        // the kit away from the stub, so the first init can only use the built-in map.
        context.getSharedPreferences("tap_payment_core", 0).edit().clear().commit()
        System.setProperty("taptap.kit.baseUrl", "http://127.0.0.1:1")
        try {
            TapPaymentCoreStarter.init(context)
            // The built-in map sends PayPal to braintree, which is not registered.
            assertFalse(TapTapPayment.isPaymentMethodSupported("PayPal"))
            assertTrue(TapTapPayment.isPaymentMethodSupported("wechat_pay_h5"))
            System.clearProperty("taptap.kit.baseUrl")
            TapPaymentCoreStarter.init(context)
            // With the property cleared the server map loads; the third init, cut off again, still
            // supports the method, so the map was cached.
            PaymentTestKit.waitFor { TapTapPayment.isPaymentMethodSupported("PayPal") }
            System.setProperty("taptap.kit.baseUrl", "http://127.0.0.1:1")
            TapPaymentCoreStarter.init(context)
            assertTrue(TapTapPayment.isPaymentMethodSupported("PayPal"))
        } finally {
            // The property is global to the JVM, so it is cleared even if an assertion fails.
            System.clearProperty("taptap.kit.baseUrl")
        }
    }

    @Test
    fun payLogsInCreatesAndEndsUnpaidThenPaid() {
        // A refused login ends the payment with a single NOT_LOGIN failure carrying the login's
        // message, before any transaction is created.
        TapTapLogin.setFailure("login refused")
        val noLogin = PaymentTestKit.pay(activity, "PayPal", "order-0")
        PaymentTestKit.waitFor { noLogin.ended() }
        assertEquals(listOf("failure:NOT_LOGIN:login refused"), noLogin.events)
        TapTapLogin.setFailure(null)

        val unpaid = PaymentTestKit.pay(activity, "PayPal", "order-1")
        // An order never marked paid ends, after polling, in PAYMENT_FAILED, hence the longer
        // wait; the account check shows pay signed in the device user.
        PaymentTestKit.waitFor(60) { unpaid.ended() }
        assertEquals("open-1", TapTapLogin.getCurrentTapAccount().openId)
        assertEquals("created", unpaid.events[0])
        assertEquals("process", unpaid.events[1])
        assertTrue(unpaid.events[2], unpaid.events[2].startsWith("failure:PAYMENT_FAILED:Confirm Transaction Failed"))

        // The lower-case method name is accepted too; marking the trade paid during processing
        // turns the end into success with status SUCCESS.
        val paid = PaymentTestKit.pay(activity, "paypal", "order-2")
        PaymentTestKit.waitFor { paid.events.contains("process") }
        PaymentRoutes.setPaid(paid.transaction!!.transactionId)
        PaymentTestKit.waitFor { paid.ended() }
        assertEquals(listOf("created", "process", "success:SUCCESS"), paid.events)
    }

    @Test
    fun unsupportedMethodFailsAndExistingTradeIsPaidCancelledConfirmed() {
        val stripe = PaymentTestKit.pay(activity, "stripe", "order-3")
        PaymentTestKit.waitFor { stripe.ended() }
        // An unknown method fails at once with NOT_SUPPORT_PAYMENT and no created step.
        assertEquals(listOf("failure:NOT_SUPPORT_PAYMENT:Unsupported method: stripe"), stripe.events)

        val first = PaymentTestKit.pay(activity, "paypal", "order-4")
        PaymentTestKit.waitFor { first.transaction != null }
        val id = first.transaction!!.transactionId
        PaymentRoutes.setPaid(id)
        PaymentTestKit.waitFor { first.ended() }
        val again = Recorder()
        // Querying an already paid transaction by id reports only its success, without created or
        // process, and confirming it returns true.
        TapTapPayment.pay(activity, TapTapQueryInfoRequestBean(id), again)
        PaymentTestKit.waitFor { again.ended() }
        assertEquals(listOf("success:SUCCESS"), again.events)
        assertTrue(runBlocking { TapTapPayment.confirmTransaction(id, null, null) }.getOrThrow())

        val open = PaymentTestKit.pay(activity, "paypal", "order-5")
        PaymentTestKit.waitFor { open.transaction != null }
        val openId = open.transaction!!.transactionId
        // Cancelling an open transaction returns true and sets the stub trade's status to
        // CANCELED.
        assertTrue(runBlocking { TapTapPayment.cancelTransaction(openId, null, null) }.getOrThrow())
        assertEquals("CANCELED", PaymentRoutes.trade(openId).getString("status", ""))
    }

    @Test
    fun errorCodesTextsAndNumbers() {
        val texts = mapOf(
            ErrorCode.NETWORK_ERROR to R.string.page_purchase_on_network_error,
            ErrorCode.INTERNAL_SERVER_ERROR to R.string.page_purchase_on_internal_server_error,
            ErrorCode.PAYMENT_PARAMS_ERROR to R.string.page_purchase_on_internal_server_error,
            ErrorCode.PAYMENT_TOO_MANY_REQUEST to R.string.page_purchase_on_too_many_request,
            ErrorCode.TIME_NOT_SYNC to R.string.page_purchase_on_time_not_sync,
            ErrorCode.SANDBOX_NOT_SUPPORT to R.string.page_purchase_on_sandbox_not_support,
            ErrorCode.PAYMENT_FAILED to R.string.page_purchase_on_payment_failed,
            ErrorCode.ORDER_NOT_APPROVED to R.string.page_purchase_on_payment_failed,
            ErrorCode.PAYMENT_CURRENCY_CODE_NOT_SUPPORT to R.string.page_purchase_on_payment_currency_code_not_support,
            ErrorCode.PAYMENT_CANCEL to R.string.page_purchase_on_payment_canceled,
            ErrorCode.PAYMENT_DOUBLE_CONFIRM_ERROR to R.string.double_confirm_payment_error,
            ErrorCode.PAYMENT_WECHAT_NOT_INSTALLED to R.string.wechat_pay_not_install,
        )
        assertEquals(2131886359, R.string.page_purchase_on_network_error)
        // Codes mapped in texts give their localised string; every other code falls back to the
        // message passed in, so no code yields a blank text.
        for (code in ErrorCode.values()) {
            val text = code.toErrorText("server says", activity)
            val id = texts[code]
            assertEquals(code.name, if (id == null) "server says" else activity.getString(id), text)
            assertTrue(code.name, text.isNotBlank())
        }
        // fromInt finds a code by its number and returns null for an unknown one.
        assertEquals(ErrorCode.ORDER_NOT_APPROVED, ErrorCode.fromInt(100024))
        assertEquals(null, ErrorCode.fromInt(-1))
        assertEquals(TapPaymentResponseCode.USER_CANCELED, PaymentException(ErrorCode.PAYMENT_DOUBLE_CONFIRM_ERROR, "x").to().code)
        val price = TapJson.json.decodeFromString(TapTapTransaction.Price.serializer(), """{"amount":"6.50","currency":"CNY"}""")
        assertEquals(BigDecimal("6.50"), price.amount)
        // Amounts decode from JSON strings; the SHORT serializer drops the fraction, so 300.7
        // encodes as "300" rather than rounding to 301.
        assertEquals("300", TapJson.json.encodeToString(BigNumberSerializer.SHORT, BigDecimal("300.7")))
    }
}
