package com.taptap.payment.wechat

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.annotation.RequiresApi
import com.taptap.payment.protocol.error.ErrorCode
import com.taptap.payment.protocol.error.PaymentException
import com.taptap.payment.protocol.track.ITapPayTechTrack
import com.taptap.sdk.kit.internal.utils.localize.TapLocalizeUtil
import com.taptap.sdk.servicemanager.utils.ServiceManagerComponent

class WechatH5PayActivity : Activity() {

    private var payUrl: String? = null

    private var webView: WebView? = null
    /**
     * Set by any load error, and while it is non-null onPageFinished no longer checks for the
     * result URL.
     */
    private var errorCode: Int? = null

    /**
     * Set once WeChat was launched from a deep link, so that onResume treats the return to this
     * activity as the payment outcome.
     */
    private var isWxDeepLink: Boolean = false
    private var resultReturned = false

    private val wxDeepLinkPrefix = "weixin://"

    /**
     * May be null, in which case every tracking call is skipped.
     */
    private val techTrack by ServiceManagerComponent.injectOrNull<ITapPayTechTrack>()

    companion object {
        private const val TAG = "WechatH5PayActivity111"
        const val NETWORK_ERROR = 1
        const val OTHER_ERROR = 2
    }

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(TapLocalizeUtil.wrapperContext(newBase))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wechat_web)
        payUrl = intent.getStringExtra("url")
        webView = findViewById<WebView>(R.id.web_view)?.apply {
            setBackgroundColor(Color.TRANSPARENT)
            this.settings.useWideViewPort = true
            this.settings.loadWithOverviewMode = true;
            this.settings.javaScriptEnabled = true
            // Marks the start of the page-load duration, and returnResult marks its end.
            techTrack?.setPaymentDurationOpenUrlTime()
            // A null url loads an empty string, and the blank check after setup then reports the
            // failure.
            loadUrl(payUrl.orEmpty(), mapOf("Referer" to "https://tds-payment.tapapis.cn"))
            webViewClient = object : WebViewClient() {
                override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                    if (loadToWx(Uri.parse(url))) {
                        return true
                    }
                    return super.shouldOverrideUrlLoading(view, url)
                }

                @RequiresApi(Build.VERSION_CODES.N)
                override fun shouldOverrideUrlLoading(
                    view: WebView?,
                    request: WebResourceRequest?
                ): Boolean {
                    if (loadToWx(request?.url)) {
                        return true
                    }
                    return super.shouldOverrideUrlLoading(view, request)
                }

                override fun onReceivedError(view: WebView?, errorType: Int, description: String?, failingUrl: String?) {
                    super.onReceivedError(view, errorType, description, failingUrl)
                    // The raw WebView error type is stored, which also stops the result-URL check
                    // in onPageFinished.
                    errorCode = errorType
                    returnResult(Throwable("errorType: $errorType, description: $description"))
                }

                @RequiresApi(Build.VERSION_CODES.M)
                override fun onReceivedError(
                    view: WebView?,
                    request: WebResourceRequest?,
                    error: WebResourceError?
                ) {
                    // Only a main-frame error ends the flow. The base method is not called, as it
                    // hands that error on to the older overload, which would report it again.
                    if (request?.isForMainFrame != true) return
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // Connection, host lookup, proxy or server authentication and SSL
                        // handshake failures keep their own WebView code. Any other error is
                        // recorded as OTHER_ERROR.
                        if (error != null && isNetworkError(error.errorCode)) {
                            errorCode = error.errorCode
                            returnResult(
                                Throwable(
                                    "errorCode: ${error.errorCode}, description: ${error.description}"
                                )
                            )
                        } else {
                            errorCode = OTHER_ERROR
                            returnResult(
                                Throwable(
                                    "errorCode: $errorCode, description: ${error?.description}"
                                )
                            )
                        }
                    }else{
                        errorCode = OTHER_ERROR
                        returnResult(
                            Throwable(
                                "errorCode: $errorCode, description: ${error?.description}"
                            )
                        )
                    }
                }

                override fun onPageFinished(view: WebView?, url: String?) {
                    super.onPageFinished(view, url)
                    // After an error has been reported the result URL is ignored, so only one
                    // result is sent.
                    if (errorCode == null) {
                        // Reaching the result URL ends the flow. The text after that URL and one
                        // separator character is passed on, so "<resultUrl>?abc" gives "abc" and the
                        // bare result URL gives "".
                        if (url?.startsWith(WechatPayment.createResultUrl()) == true) {
                            val resultParam = url.drop(WechatPayment.createResultUrl().length + 1)
                            returnResult(Throwable(resultParam))
                        }
                    }
                }

            }
        }

        // Checked after setup, so a missing or blank url ends the flow at once with an error
        // result.
        if (payUrl.isNullOrBlank()) {
            returnResult(Throwable("payUrl is null or blank"))
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Keeps getIntent current when the activity is brought back with a new intent.
        setIntent(intent)
    }

    private fun isNetworkError(errorCode: Int): Boolean {
        // Example: ERROR_HOST_LOOKUP counts as a network error and is recorded as itself, while
        // ERROR_TIMEOUT is not matched and becomes OTHER_ERROR.
        return errorCode == WebViewClient.ERROR_CONNECT ||
                errorCode == WebViewClient.ERROR_HOST_LOOKUP ||
                errorCode == WebViewClient.ERROR_PROXY_AUTHENTICATION ||
                errorCode == WebViewClient.ERROR_FAILED_SSL_HANDSHAKE ||
                errorCode == WebViewClient.ERROR_AUTHENTICATION
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        payUrl = savedInstanceState.getString("url")
    }

    override fun onResume() {
        super.onResume()
        // After WeChat was opened, coming back here is taken as completion with no error.
        if (isWxDeepLink) {
            returnResult(null)
        }
    }

    private fun loadToWx(uri: Uri?): Boolean {
        if (uri?.toString()?.startsWith(wxDeepLinkPrefix) == true) {
            runCatching {
                startActivity(Intent(Intent.ACTION_VIEW, uri))
                isWxDeepLink = true
            }.onSuccess { return true }
                 .onFailure { it.printStackTrace() }
        }
        return false
    }

    override fun onDestroy() {
        super.onDestroy()
        // The page going away before any result is the player's cancel.
        if (isFinishing && !resultReturned) {
            // isFinishing excludes destruction for configuration changes, which do not count as a
            // close.
            getWechatResultCallback()?.onResult(PaymentException(ErrorCode.PAYMENT_CANCEL, "WeChat pay page closed"))
        }
    }

    private fun returnResult(throwable: Throwable?) {
        // Set first so that onDestroy, which runs after finish, does not also report a cancel.
        resultReturned = true
        techTrack?.setPaymentDurationReturnUrlTime()
        // A null throwable is the success case, and any Throwable carries either an error or the
        // result-URL text.
        getWechatResultCallback()?.onResult(throwable)
        finish()
    }
}
