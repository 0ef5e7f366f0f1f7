/*
 * Robolectric tests of the WeChat H5 payment page. Each test starts a payment through
 * PaymentTestKit and catches the WechatH5PayActivity intent that the payment starts. It builds the
 * activity from that intent and calls its WebViewClient by hand. It then waits until the payment's
 * event list holds a final entry. PaymentRoutes marks a transaction paid on the test server before
 * the page reports its end, so the result check finds it paid. open waits for the started intent,
 * so it must follow the pay call.
 */
package com.taptap.payment.wechat

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import com.taptap.payment.core.PaymentTestKit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import stubserver.PaymentRoutes

@RunWith(RobolectricTestRunner::class)
class WechatH5PayTest {
    /**
     * Set fresh by setUp before each test. Every payment starts from it, and its shadow records
     * the pay page intent.
     */
    private lateinit var activity: Activity

    @Before
    fun setUp() {
        activity = PaymentTestKit.start()
    }

    /** Pays with wechat_pay_h5 and opens the page that the payment started. */
    private fun open(intent: (Intent) -> Intent = { it }): ActivityController<WechatH5PayActivity> {
        // The page intent arrives asynchronously, so this polls with peek, which leaves the intent
        // in place. nextStartedActivity then takes the intent off the list, so a later open in the
        // same test sees the next payment's intent.
        PaymentTestKit.waitFor { shadowOf(activity).peekNextStartedActivity() != null }
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(WechatH5PayActivity::class.java.name, started.component!!.className)
        // The intent transform runs before the activity is created, so a test can strip the "url"
        // extra. setup() takes the page through create, start and resume.
        return Robolectric.buildActivity(WechatH5PayActivity::class.java, intent(started)).setup()
    }

    private fun webView(page: ActivityController<WechatH5PayActivity>) =
        page.get().findViewById<WebView>(R.id.web_view)!!

    /** A host-lookup error loading the page itself, or one of its parts such as an image. */
    private fun loadError(page: ActivityController<WechatH5PayActivity>, mainFrame: Boolean) =
        shadowOf(webView(page)).webViewClient.onReceivedError(webView(page), object : WebResourceRequest {
            // The request points at a sub-resource on the test server. Only isForMainFrame changes
            // between calls.
            override fun getUrl(): Uri = Uri.parse("http://127.0.0.1:18631/logo.png")
            override fun isForMainFrame() = mainFrame
            override fun isRedirect() = false
            override fun hasGesture() = false
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }, object : WebResourceError() {
            // The main-frame case expects this code and description echoed at the end of the
            // failure text (payment wx-6).
            override fun getErrorCode() = -2
            override fun getDescription(): CharSequence = "host lookup"
        })

    @Test
    fun resultUrlEndsThePayment() {
        val pay = PaymentTestKit.pay(activity, "wechat_pay_h5", "wx-1")
        val page = open()
        val id = pay.transaction!!.transactionId
        val url = shadowOf(webView(page)).lastLoadedUrl
        // Only the prefix is checked: the checkout URL carries this transaction id followed by a
        // redirect_url parameter, whose value is left free.
        assertTrue(url, url.startsWith("http://127.0.0.1:18631/checkout/v1/wechat-h5?transaction_id=$id&redirect_url="))
        // The transaction is marked paid before the result page finishes, so the check started by
        // the result URL sees it paid.
        PaymentRoutes.setPaid(id)
        // A failed sub-resource must not end the payment. The success events asserted below show
        // that it did not.
        loadError(page, mainFrame = false)
        // The result URL with transaction_id appended, reported as finished, ends the payment with
        // created, process, success and closes the page.
        shadowOf(webView(page)).webViewClient.onPageFinished(webView(page), WechatPayment.createResultUrl() + "?transaction_id=$id")
        PaymentTestKit.waitFor { pay.ended() }
        assertEquals(listOf("created", "process", "success:SUCCESS"), pay.events)
        assertTrue(page.get().isFinishing)
    }

    @Test
    fun weixinLinkLeavesAndTheReturnEndsTheFlow() {
        val pay = PaymentTestKit.pay(activity, "wechat_pay_h5", "wx-2")
        val page = open()
        PaymentRoutes.setPaid(pay.transaction!!.transactionId)
        assertTrue(shadowOf(webView(page)).webViewClient.shouldOverrideUrlLoading(webView(page), "weixin://wap/pay?prepay=1"))
        assertEquals("weixin://wap/pay?prepay=1", shadowOf(page.get()).nextStartedActivity.dataString)
        // Pausing and resuming mimics leaving for WeChat and coming back. The return runs the
        // check, which ends in success because the transaction is already paid.
        page.pause().resume()
        PaymentTestKit.waitFor { pay.ended() }
        assertEquals("success:SUCCESS", pay.events.last())
    }

    @Test
    fun blankUrlLoadErrorAndClosingEndItWithTheirErrors() {
        val blank = PaymentTestKit.pay(activity, "wechat_pay_h5", "wx-3")
        // With the url extra removed, the page fails the payment at once with a message about a
        // null or blank payUrl.
        open { it.removeExtra("url"); it }
        PaymentTestKit.waitFor { blank.ended() }
        assertTrue(blank.events.last(), blank.events.last().contains("payUrl is null or blank"))

        val failed = PaymentTestKit.pay(activity, "wechat_pay_h5", "wx-4")
        val page = open()
        // The older onReceivedError form (code, description, url) fails the payment and puts the
        // code into the message as errorType.
        shadowOf(webView(page)).webViewClient.onReceivedError(webView(page), -2, "host lookup", "http://x")
        PaymentTestKit.waitFor { failed.ended() }
        assertTrue(failed.events.last(), failed.events.last().startsWith("failure:PAYMENT_FAILED:Process Payment Failed"))
        assertTrue(failed.events.last(), failed.events.last().contains("errorType: -2"))

        val mainFrame = PaymentTestKit.pay(activity, "wechat_pay_h5", "wx-6")
        // The request-based form fails the payment when the main frame is flagged, ending the
        // message with the code and description.
        loadError(open(), mainFrame = true)
        PaymentTestKit.waitFor { mainFrame.ended() }
        assertTrue(mainFrame.events.last(), mainFrame.events.last().endsWith("errorCode: -2, description: host lookup"))

        val bare = PaymentTestKit.pay(activity, "wechat_pay_h5", "wx-7")
        val bareResult = open()
        // The result URL with no transaction_id still finishes the page, but the payment ends as
        // PAYMENT_FAILED.
        shadowOf(webView(bareResult)).webViewClient.onPageFinished(webView(bareResult), WechatPayment.createResultUrl())
        PaymentTestKit.waitFor { bare.ended() }
        assertTrue(bare.events.last(), bare.events.last().startsWith("failure:PAYMENT_FAILED") && bareResult.get().isFinishing)

        val closed = PaymentTestKit.pay(activity, "wechat_pay_h5", "wx-5")
        val back = open()
        // Closing the page before any result cancels the payment with the fixed message asserted
        // below.
        back.get().finish()
        back.pause().stop().destroy()
        PaymentTestKit.waitFor { closed.ended() }
        assertEquals("failure:PAYMENT_CANCEL:WeChat pay page closed", closed.events.last())
    }
}
