/*
 * Routes payment requests to registered IPayment providers, choosing the provider for a method
 * from a method-to-provider map that comes from a built-in default, a SharedPreferences cache, or
 * a fresh server config. A payment runs in three steps: create or query a trade through
 * PaymentNetProxy, let the provider process it, then confirm it with the server. The last step
 * reads the confirmed status, and every outcome is both returned as a Result and posted to the
 * listener on the main thread. The manager is a singleton, and all calls share its provider
 * registry, its mapping and a weak Context reference. init must run before config refreshes can
 * cache anything, and TapPaymentCoreStarter must report initialized before payments proceed.
 */
package com.taptap.payment.core.payments

import android.app.Activity
import android.content.Context
import com.taptap.payment.core.api.TapTapPaymentListener
import com.taptap.payment.core.api.bean.TapTapPayInfoBean
import com.taptap.payment.core.api.bean.TapTapQueryInfoRequestBean
import com.taptap.payment.core.initializer.TapPaymentCoreStarter
import com.taptap.payment.core.net.bean.CreateTradeRequestBean
import com.taptap.payment.core.net.bean.PaymentConfigBean
import com.taptap.payment.core.net.impl.PaymentNetProxy
import com.taptap.payment.core.utils.SharedPreferencesHelper
import com.taptap.payment.core.utils.paymentScope
import com.taptap.payment.protocol.IPayment
import com.taptap.payment.protocol.bean.PaymentBusinessType
import com.taptap.payment.protocol.bean.PaymentMethodBean
import com.taptap.payment.protocol.bean.ProcessPaymentParamsBean
import com.taptap.payment.protocol.bean.TapTapTransaction
import com.taptap.payment.protocol.error.ErrorCode
import com.taptap.payment.protocol.error.PaymentException
import com.taptap.payment.protocol.track.TapPaymentTechnologyTrack.PaymentDuration
import com.taptap.payment.protocol.utils.report
import com.taptap.sdk.kit.internal.TapLogger
import com.taptap.sdk.kit.internal.exception.TapSdkNotInitializedException
import com.taptap.sdk.kit.internal.json.TapJson
import com.taptap.sdk.servicemanager.ServiceManager
import java.lang.ref.WeakReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.JsonElement

internal object PaymentManager {
    const val TAG = "PaymentManager"

    /**
     * Preference key under which the server's method-to-provider mapping is stored as JSON and
     * read back by init.
     */
    const val METHOD_TO_PROVIDER_KEY = "methodToProviderKey"

    /**
     * Registry keyed by IPayment.provider; registerPayment fills it, and findProvider,
     * registerActivity and getProviderParams read it.
     */
    internal val paymentProviders = mutableMapOf<String, IPayment>()
    private val providerNameList = mutableListOf<String>()
    /**
     * Nullable because it is overwritten with whatever the server config returns; until init or a
     * config fetch runs, lookups use the built-in default.
     */
    internal var methodToProviderMap: Map<String, PaymentConfigBean.ProviderInfo>? = getDefaultMethodMap()
    /**
     * Held weakly so the singleton does not keep the Context alive; if it has been collected,
     * fetched config is applied but not cached.
     */
    internal var context: WeakReference<Context?> = WeakReference(null)


    /**
     * Runs on first access to the object, so the generic provider is registered before init adds
     * the providers found through ServiceManager.
     */
    init {
        registerPayment(GenericPayment())
    }

    /**
     * Keys are lowercase because every lookup lowercases the method first. The entries marked true
     * are routed by findProvider to the generic provider instead of the named one.
     */
    private fun getDefaultMethodMap(): Map<String, PaymentConfigBean.ProviderInfo> {
        return hashMapOf<String, PaymentConfigBean.ProviderInfo>().apply {
            put("alipay_cn", PaymentConfigBean.ProviderInfo("alipay_plus", false))
            put("boost", PaymentConfigBean.ProviderInfo("alipay_plus", false))
            put("dana", PaymentConfigBean.ProviderInfo("alipay_plus", false))
            put("gcash", PaymentConfigBean.ProviderInfo("alipay_plus", false))
            put("grabpay_my", PaymentConfigBean.ProviderInfo("alipay_plus", false))
            put("grabpay_ph", PaymentConfigBean.ProviderInfo("alipay_plus", false))
            put("grabpay_sg", PaymentConfigBean.ProviderInfo("alipay_plus", false))
            put("maya", PaymentConfigBean.ProviderInfo("alipay_plus", false))
            put("ovo", PaymentConfigBean.ProviderInfo("alipay_plus", false))
            put("paynow", PaymentConfigBean.ProviderInfo("alipay_plus", false))
            put("qris", PaymentConfigBean.ProviderInfo("alipay_plus", false))
            put("tng", PaymentConfigBean.ProviderInfo("alipay_plus", false))
            put("rabbit_line_pay", PaymentConfigBean.ProviderInfo("alipay_plus", false))
            put("truemoney", PaymentConfigBean.ProviderInfo("alipay_plus", false))
            put("stripe", PaymentConfigBean.ProviderInfo("stripe", false))
            put("stripe_card", PaymentConfigBean.ProviderInfo("stripe", false))
            put("paypal", PaymentConfigBean.ProviderInfo("braintree", false))
            put("wechat_pay_app", PaymentConfigBean.ProviderInfo("wechat_pay", false))
            put("wechat_pay_h5", PaymentConfigBean.ProviderInfo("wechat_pay", false))
            put("alipay_cn_app", PaymentConfigBean.ProviderInfo("alipay_cn", false))
            put("alipay_cn_wap", PaymentConfigBean.ProviderInfo("alipay_cn", false))
            put("upi", PaymentConfigBean.ProviderInfo("razer_gold", true))
            put("netbanking", PaymentConfigBean.ProviderInfo("razer_gold", true))
        }
    }

    /**
     * Resolves the provider for a method, or notifies the listener of NOT_SUPPORT_PAYMENT and
     * returns null, so callers must not report that failure a second time. For example, "PayPal"
     * becomes "paypal", which maps to "braintree"; if nothing is registered under that name, the
     * call fails. Both "upi" (flagged generic) and an unmapped method such as "foo" resolve to
     * "generic".
     */
    private fun findProvider(
        method: String,
        listener: TapTapPaymentListener
    ): IPayment? {
        val providerInfo = methodToProviderMap?.get(method.lowercase())
        // Unknown and generic methods are handled by the generic provider
        val providerName = if (providerInfo?.isGeneric == true) {
            "generic"
        } else {
            providerInfo?.provider ?: "generic"
        }
        val payment = paymentProviders[providerName]
        if (payment == null) {
            transactionFailed(
                listener = listener,
                transaction = null,
                message = "Unsupported method: $method",
                exception = PaymentException(
                    ErrorCode.NOT_SUPPORT_PAYMENT,
                    "Unsupported method: $method"
                )
            )
            return null
        }
        return payment
    }

    /**
     * Providers from ServiceManager are registered before the mapping is loaded. A provider whose
     * name is already registered replaces the map entry, but its name is appended to
     * providerNameList again.
     */
    fun init(context: Context) {
        ServiceManager.getServices(IPayment::class.java).forEach {
            registerPayment(it)
        }

        this.context = WeakReference(context)

        // Passing null as the default means a missing key and an empty stored string both reach
        // the default-map branch.
        val jsonString = SharedPreferencesHelper.getString(context, METHOD_TO_PROVIDER_KEY, null)
        // Fall back to the built-in mapping when nothing valid was cached
        val cachedMap: Map<String, PaymentConfigBean.ProviderInfo>? = if (!jsonString.isNullOrEmpty()) {
            try {
                // Any decoding error is logged and treated like a missing cache, so a corrupt
                // cache can never stop init.
                TapJson.json.decodeFromString<Map<String, PaymentConfigBean.ProviderInfo>?>(jsonString)
            } catch (e: Exception) {
                TapLogger.loge("TapJson", throwable = e)
                null
            }
        } else {
            null
        }
        methodToProviderMap = cachedMap ?: getDefaultMethodMap()
        // Fire-and-forget: init returns before the server config arrives, and payments started
        // meanwhile resolve providers with the cached or default mapping.
        getPaymentConfig()
    }

    /**
     * On success, the server mapping replaces the current one entirely; on failure, the current
     * mapping is kept.
     */
    private fun getPaymentConfig() {
        paymentScope.launch(Dispatchers.IO) {
            PaymentNetProxy.getPaymentConfig().onSuccess {
                methodToProviderMap = it.methods
                context.get()?.let { context ->
                    // Cache the mapping for the next init
                    val methodsJson = try {
                        // An encoding failure is logged, and null is then handed to
                        // putStringWithApplying.
                        TapJson.json.encodeToString<Map<String, PaymentConfigBean.ProviderInfo>>(it.methods)
                    } catch (e: Exception) {
                        TapLogger.loge("TapJson", throwable = e)
                        null
                    }
                    SharedPreferencesHelper.putStringWithApplying(context, METHOD_TO_PROVIDER_KEY, methodsJson)
                }
            }
        }
    }

    /**
     * The two fetches run as independent coroutines, with no ordering between them.
     */
    fun refreshConfig() {
        getPaymentConfig()
        getProviderParams()
    }

    /**
     * Params are pushed only to providers whose name is already registered; list entries naming an
     * unknown provider are skipped.
     */
    private fun getProviderParams() {
        paymentScope.launch(Dispatchers.IO) {
            PaymentNetProxy.getProviderParams().onSuccess { providerParamsListBean ->
                providerParamsListBean.list.orEmpty().forEach { providerParams ->
                    paymentProviders[providerParams.provider]?.setParams(providerParams.params)
                }
            }
        }
    }

    /**
     * Entry point for a new purchase: creates a server trade and then delegates to the private
     * pay. Duration tracking starts only after a provider has been found, so an unsupported method
     * records no timing.
     */
    suspend fun pay(
        request: TapTapPayInfoBean,
        listener: TapTapPaymentListener
    ): Result<TapTapTransaction> {
        val paymentProvider = findProvider(
            method = request.method,
            listener
        )
        if (paymentProvider == null) {
            return Result.failure(
                PaymentException(
                    ErrorCode.NOT_SUPPORT_PAYMENT,
                    "Unsupported method: ${request.method}"
                )
            )
        }
        PaymentDuration.startWithPaymentMethod(
            request.method.lowercase(),
            paymentProvider.provider,
            request.referenceOrderId
        )
        return try {
            PaymentDuration.createOrderStartTime()
            // The provider contributes its own fields to the trade-creation request.
            val tradeParams = paymentProvider.getTradeCreationParams()
            val result = PaymentNetProxy.createTrade(CreateTradeRequestBean(request, tradeParams))
            // A failed call and a successful response without a transaction are treated alike, and
            // the underlying exception is carried only in the message text.
            if (result.getOrNull()?.transaction == null) {
                val error = PaymentException(
                    ErrorCode.PAYMENT_FAILED,
                    "Create Transaction Failed ${result.exceptionOrNull()}"
                )
                transactionFailed(
                    listener = listener,
                    transaction = null,
                    message = "Create Transaction Failed",
                    exception = error
                )
                return Result.failure(error)
            }
            val transaction = result.getOrNull()?.transaction!!
            // Callbacks go through a new MainScope, so they run later on the main thread, not
            // inline with this suspend function.
            MainScope().launch { listener.onCreated(transaction) }
            PaymentDuration.transactionId = transaction.transactionId
            val providerParams = result.getOrNull()?.providerParams
            // The provider is resolved again inside the private pay from the same request method.
            pay(transaction, providerParams, request, listener)
        } catch (throwable: Throwable) {
            transactionFailed(
                listener = listener,
                transaction = null,
                message = "Payment Failed",
                exception = PaymentException(
                    ErrorCode.PAYMENT_FAILED,
                    "Payment Failed $throwable"
                )
            )
            Result.failure(throwable)
        }
    }

    /**
     * Resumes payment for an existing trade looked up by query. A null method becomes an empty
     * string, which is unmapped and therefore resolves to "generic". There is no try block here,
     * so exceptions thrown by the provider or the network proxy propagate to the caller.
     */
    suspend fun pay(
        activity: Activity,
        queryInfoRequestBean: TapTapQueryInfoRequestBean,
        listener: TapTapPaymentListener
    ): Result<TapTapTransaction> {
        val paymentProvider = findProvider(
            method = queryInfoRequestBean.method.orEmpty(),
            listener
        )
        if (paymentProvider == null) {
            return Result.failure(
                PaymentException(
                    ErrorCode.NOT_SUPPORT_PAYMENT,
                    "Unsupported method: ${queryInfoRequestBean.method}"
                )
            )
        }
        // The query carries the provider's trade params, so the server can return
        // provider-specific data in providerParams.
        queryInfoRequestBean.tradePaymentParams = paymentProvider.getTradeCreationParams()
        val transactionResult = PaymentNetProxy.queryPayInfo(queryInfoRequestBean)
        if (transactionResult.getOrNull()?.transaction == null) {
            val exception = PaymentException(
                ErrorCode.PAYMENT_FAILED,
                "Query Transaction Failed ${transactionResult.exceptionOrNull()}"
            )
            transactionFailed(
                listener = listener,
                transaction = null,
                message = "Query Transaction Failed",
                exception = exception
            )
            return Result.failure(exception)
        }
        val transaction = transactionResult.getOrNull()?.transaction!!
        // Both fields are required because the pay-info bean built below needs a method name and a
        // non-null price.
        if (transaction.method == null || transaction.price == null) {
            val exception = PaymentException(
                ErrorCode.PAYMENT_FAILED,
                "Transaction method or price is null"
            )
            transactionFailed(
                listener = listener,
                transaction = null,
                message = "Transaction method or price is null",
                exception = exception
            )
            return Result.failure(exception)
        }
        val transactionMethod = transaction.method!!
        val providerParams = transactionResult.getOrNull()?.providerParams
        // The bean is rebuilt from server data, so the method passed on is the transaction's own
        // method, which may route to a different provider than the queried one. A missing business
        // type defaults to DEFAULT, and a missing method type defaults to CHECKOUT_PAYMENT.
        val payInfoBean = TapTapPayInfoBean(
            activity,
            null,
            transaction.referenceOrderId,
            transaction.businessType ?: PaymentBusinessType.DEFAULT,
            transactionMethod.method,
            transactionMethod.type ?: PaymentMethodBean.Type.CHECKOUT_PAYMENT,
            null,
            queryInfoRequestBean.methodParams,
            transaction.price!!,
            transaction.description,
            transaction.extra
        )
        return pay(transaction, providerParams, payInfoBean, listener)
    }

    /**
     * Shared tail of both public flows: process the payment with the provider unless it has
     * already succeeded, then confirm it with the server and map the confirmed status to the
     * result.
     */
    private suspend fun pay(
        transaction: TapTapTransaction,
        providerParams: JsonElement?,
        payInfoBean: TapTapPayInfoBean,
        listener: TapTapPaymentListener
    ): Result<TapTapTransaction> {
        // Checked here rather than in the public entry points, so a trade may already have been
        // created or queried when this fails. Unlike the other failures, this one bypasses
        // transactionFailed and records no duration error.
        if (!TapPaymentCoreStarter.hasInit()) {
            val notInitException = TapSdkNotInitializedException("TapPaymentCoreStarter not init")
            notInitException.report()
            TapLogger.loge(TAG, "TapPaymentCoreStarter not init", notInitException)
            MainScope().launch { listener.onFailure(transaction, PaymentException(ErrorCode.PAYMENT_FAILED, "TapPaymentCoreStarter not init")) }
            return Result.failure(
                PaymentException(
                    ErrorCode.PAYMENT_FAILED,
                    "TapPaymentCoreStarter not init"
                )
            )
        }
        // The activity is registered with every provider, not only the one chosen for this
        // payment.
        registerActivity(payInfoBean.activity)
        val paymentProvider = findProvider(method = payInfoBean.method, listener)
        if (paymentProvider == null) {
            return Result.failure(
                PaymentException(
                    ErrorCode.NOT_SUPPORT_PAYMENT,
                    "Unsupported method: ${payInfoBean.method}"
                )
            )
        }
        // Called before the SUCCESS check, so preparation happens even when processing is skipped.
        paymentProvider.preparePayment()
        return try {
            // An already successful transaction only needs to be confirmed
            if (transaction.status != TapTapTransaction.TransactionState.SUCCESS) {
                MainScope().launch { listener.onProcess(transaction) }
                val processResult = paymentProvider.processPayment(
                    transaction,
                    ProcessPaymentParamsBean(
                        payInfoBean.method,
                        payInfoBean.methodType,
                        payInfoBean.methodParams,
                        providerParams
                    )
                )
                val throwable = processResult.exceptionOrNull()
                if (throwable != null) {
                    // A PaymentException from the provider reaches the listener unchanged; any
                    // other throwable is wrapped as PAYMENT_FAILED.
                    val exception = if (throwable is PaymentException) {
                        throwable
                    } else {
                        PaymentException(
                            ErrorCode.PAYMENT_FAILED,
                            "Process Payment Failed $throwable"
                        )
                    }
                    transactionFailed(
                        listener = listener,
                        transaction = transaction,
                        message = "Process Payment Failed",
                        exception = exception
                    )
                    return Result.failure(throwable)
                }
            }
            // Confirmation runs for every transaction that gets this far, including ones that were
            // already successful.
            PaymentDuration.confirmPurchaseRequestTime()
            var confirmedTransaction: TapTapTransaction? = null
            val confirmResult = PaymentNetProxy.confirmPaid(
                null,
                transaction.transactionId,
                payInfoBean.referenceOrderId
            )
            val error = confirmResult.exceptionOrNull()
            if (error != null) {
                val exception = PaymentException(
                    ErrorCode.PAYMENT_FAILED,
                    "Confirm Transaction Failed $error"
                )
                transactionFailed(
                    listener = listener,
                    transaction = transaction,
                    message = "Confirm Transaction Failed",
                    exception = exception
                )
                return Result.failure(error)
            }
            // The value is captured in a local var through onSuccess; because a lambda assigns it,
            // the compiler cannot smart-cast it, hence the !! below.
            confirmResult.onSuccess { confirmedTransaction = it }
            // A null confirmed transaction or null status falls to UNKNOWN and takes the else
            // branch.
            when (confirmedTransaction?.status ?: TapTapTransaction.TransactionState.UNKNOWN) {
                TapTapTransaction.TransactionState.SUCCESS -> {
                    PaymentDuration.succeed()
                    MainScope().launch { listener.onSuccess(confirmedTransaction!!) }
                    Result.success(confirmedTransaction!!)
                }

                // The server still reports the trade as in progress after processing, so this call
                // reports failure even though the trade may complete later.
                TapTapTransaction.TransactionState.PROCESSING -> {
                    val exception = PaymentException(
                        ErrorCode.PAYMENT_FAILED,
                        "Trade is not paid"
                    )
                    transactionFailed(
                        listener = listener,
                        transaction = confirmedTransaction,
                        message = "Trade is not paid",
                        exception = exception
                    )
                    Result.failure(exception)
                }

                else -> {
                    val exception = PaymentException(
                        ErrorCode.PAYMENT_FAILED,
                        "Confirm Transaction status error, status:${confirmedTransaction?.status?.code}"
                    )
                    transactionFailed(
                        listener = listener,
                        transaction = confirmedTransaction,
                        message = "Confirm Transaction status error",
                        exception = exception
                    )
                    Result.failure(exception)
                }
            }
        } catch (throwable: Throwable) {
            transactionFailed(
                listener = listener,
                transaction = null,
                message = "Payment Failed",
                exception = PaymentException(
                    ErrorCode.PAYMENT_FAILED,
                    "Payment Failed $throwable"
                )
            )
            Result.failure(throwable)
        }
    }

    /**
     * Central failure path: logs the error, records it in duration tracking, and posts onFailure
     * to the main thread. The transaction is null when the failure happened before a trade
     * existed.
     */
    private fun transactionFailed(
        listener: TapTapPaymentListener,
        transaction: TapTapTransaction?,
        message: String,
        exception: PaymentException
    ) {
        TapLogger.loge(TAG, message + "transaction = ${transaction?.transactionId}", exception)
        PaymentDuration.error(
            "$message transactionId ${transaction?.transactionId}",
            exception
        )
        MainScope().launch {
            listener.onFailure(transaction, exception)
        }
    }

    private fun registerActivity(activity: Activity) {
        paymentProviders.values
            .forEach { payment ->
                payment.register(activity)
            }
    }

    /**
     * The last registration under a provider name wins in the map, while the name list keeps every
     * registration, including duplicates.
     */
    fun registerPayment(payment: IPayment) {
        paymentProviders[payment.provider] = payment
        providerNameList.add(payment.provider)
    }

    /**
     * Stricter than findProvider: there is no generic fallback, and the mapped provider's own name
     * must be registered. For example, "upi" maps to "razer_gold", so it is reported unsupported
     * unless that name is registered, even though pay would route it to "generic".
     */
    fun isPaymentMethodSupported(method: String): Boolean {
        val providerInfo = methodToProviderMap?.get(method.lowercase())
        return providerInfo != null && paymentProviders.containsKey(providerInfo.provider)
    }
}
