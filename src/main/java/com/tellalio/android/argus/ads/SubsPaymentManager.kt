/*
 * Runs Google Play subscription purchases from launch to server receipt upload, and reports
 * results through three LiveData streams. A process-wide BillingClient and a shared BillingHandler
 * receive Play purchase callbacks and fan them out to every registered manager; each manager
 * registers on ON_START and unregisters on ON_STOP. The lifecycle must dispatch ON_CREATE first,
 * because init() starts the client connection that purchaseProduct() later needs. A completed
 * purchase then passes through these steps in order: acknowledge, re-query by token, fetch SKU
 * details, log analytics, upload the receipt, refresh premium status. Every error from the client
 * or from the manager's own checks goes through one wrapper, which logs it, hides the loader and
 * posts it to onBillingErrorLiveData.
 */
package com.tellalio.android.argus.ads

import android.app.Activity
import android.content.Context
import android.os.Bundle
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.OnLifecycleEvent
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.SkuDetailsResponseListener
import com.appsflyer.AppsFlyerLib
import com.tellalio.android.argus.TellalioEventBus
import com.tellalio.android.argus.api.API
import com.tellalio.android.argus.api.APIException
import com.tellalio.android.argus.api.model.PremiumStatus
import com.tellalio.android.argus.api.model.UpdateReceipt
import com.tellalio.android.argus.api.model.WorkoutPlanUpdateSubscribedReceiptModel
import com.tellalio.android.argus.api.request.APIRequest
import com.tellalio.android.argus.api.request.WorkoutPlanUpdateSubscribedReceiptRequest
import com.tellalio.android.argus.authentication.PremiumStatusHandler
import com.tellalio.android.argus.authentication.SessionController
import com.tellalio.android.argus.common.Loadable
import com.tellalio.android.argus.events.CleverTapEventsLogger
import com.tellalio.android.argus.payments.AppProductsProvider
import com.tellalio.android.argus.payments.AppProductsProviderImpl
import com.tellalio.android.argus.premium.PremiumPurchaseActivity
import com.tellalio.android.argus.premium.PremiumReceiptUploader
import com.tellalio.android.argus.premium.ProductSuffix
import com.tellalio.android.argus.utils.AppContextProvider
import com.tellalio.android.argus.utils.Asserts
import com.tellalio.android.argus.utils.ioCompletable
import com.tellalio.android.argus.utils.logOnError
import com.tellalio.android.argus.utils.framework.DisposableComponent
import com.tellalio.android.argus.utils.reachability.InternetReachabilityManager
import com.facebook.appevents.AppEventsLogger
import io.reactivex.Completable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action

/**
 * Must be added as a lifecycle observer to work. Async subscriptions are tied to
 * disposableComponent, so they are disposed when it detaches. productsProvider is read once to get
 * the product ids for the initial SKU query.
 */
class SubsPaymentManager @JvmOverloads constructor(
    private val disposableComponent: DisposableComponent,
    productsProvider: AppProductsProvider = AppProductsProviderImpl()
): LifecycleObserver {
    companion object {
        private const val SHARED_PREFERENCES_NAME = "PremiumPurchaseActivity"
        /**
         * Sent as the receipt type in every uploaded UpdateReceipt, and also as the Description
         * parameter of the add-to-cart event.
         */
        private const val RECEIPT_TYPE = "com.fitnessbuddy.premium"
        private const val LOG_TAG = "SubsPaymentManager"

        /**
         * Every SKU query, parameter builder and purchase re-query in this class uses the
         * subscription type, so in-app products are never looked up here.
         */
        private const val SKU_TYPE = BillingClient.SkuType.SUBS

        private const val FACEBOOK_EVENT_PURCHASE_INITIATED = "AA_storekitmanager-purchase-initiated"
        private const val FACEBOOK_EVENT_PURCHASE_COMPLETE = "AA_storekitmanager-purchase-complete"
        private const val FACEBOOK_EVENT_PURCHASE_RESTORE = "AA_storekitmanager-purchase-restore"
        private const val PRODUCT_ID = "productId"
        private const val PRODUCT_CURRENCY = "currency"
        private const val PRODUCT_REVENUE = "revenue"
        private const val FACEBOOK_EVENT_PURCHASES = "Purchases"
        private const val PRICE = "Price"
        private const val CURRENCY = "Currency"
        private const val FACEBOOK_EVENT_ADDTOCART = "Add to Cart"
        private const val DESCRIPTION = "Description"
        private const val OPENEDTIMEFORTRAILPOPUP = "currentOpenedTimeTrialPopup"

        /**
         * Lives in the companion, so every SubsPaymentManager instance shares this one handler,
         * and the single BillingClient reports to it.
         */
        private var billingHandlerSingleton = BillingHandler()
    }

    /**
     * Purchase-update listener for the shared BillingClient. It keeps two listener lists because
     * more than one manager can be active at once. Each callback goes to one list only: an OK
     * result goes to the success listeners, and any other code is first converted to
     * BillingErrorDetails.
     */
    private class BillingHandler: PurchasesUpdatedListener {
        private val listeners = mutableListOf<OnPurchasesUpdated>()
        private val errorListeners = mutableListOf<OnBillingError>()

        override fun onPurchasesUpdated(billingResult: BillingResult, purchases: List<Purchase>?) {
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                // One Event instance goes to every success listener. Each listener checks its
                // handled state before using it.
                val purchasesMetadata = Event(PurchasesMetadata(billingResult, purchases))
                listeners.forEach { it.onPurchasesUpdated(purchasesMetadata) }
            } else {
                val billingErrors = billingResult.toBillingErrorDetails()
                val event = Event(billingErrors)
                errorListeners.forEach { it.onBillingError(event) }
            }
        }

        fun addListener(listener: OnPurchasesUpdated) {
            listeners.add(listener)
        }

        fun addErrorListener(listener: OnBillingError) {
            errorListeners.add(listener)
        }

        fun removeListener(listener: OnPurchasesUpdated) {
            listeners.remove(listener)
        }

        fun removeErrorListener(listener: OnBillingError) {
            errorListeners.remove(listener)
        }
    }

    private class BillingClientSingleton {
        companion object {
            private var billingClient:BillingClient? = null

            /**
             * The first caller's context builds the client, and later calls return that same
             * instance whatever context they pass. The client is built with pending purchases
             * enabled and the shared handler as its listener.
             */
            fun getInstance(context: Context): BillingClient {
                return billingClient?.let { it } ?: run {
                    val newInstance = BillingClient
                        .newBuilder(context)
                        .enablePendingPurchases()
                        .setListener(billingHandlerSingleton)
                        .build()
                    billingClient = newInstance
                    newInstance
                }
            }
        }
    }

    /**
     * Set on every purchaseProduct call, so a newer call replaces the stored value. It is read
     * only after a successful upload, to decide whether to post the premium-success event.
     */
    private var referralCode:String? = null

    private val context = AppContextProvider.getContext()

    private val logger = PaymentLogger(LOG_TAG)

    /**
     * Product ids used only by the single-argument querySkuDetailsAsync, which means only the
     * initial SKU load after setup.
     */
    private val products = productsProvider.provide()

    private val cleverTapEventsLogger = CleverTapEventsLogger()

    /**
     * Nullable because logFacebookPurchaseEvent rebuilds it when it is null. Every other logging
     * method dereferences it with !!.
     */
    private var eventsLogger: AppEventsLogger? =
        AppEventsLogger.newLogger(context)

    private val premiumPurchasePrefs =
        context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE)

    /**
     * Posted once after billing setup, with an empty list when the query returns null, whatever
     * the result code.
     */
    val onSkuDetailsLoadedLiveData = MutableLiveData<Event<List<SkuDetails>>>()

    /**
     * Posted only after the backend accepts an uploaded receipt, carrying the server's response
     * model.
     */
    val onBillingSuccessfulLiveData = MutableLiveData<Event<WorkoutPlanUpdateSubscribedReceiptModel>>()

    val onBillingErrorLiveData = MutableLiveData<Event<BillingErrorDetails>>()

    /**
     * Optional UI hook. It is shown when purchaseProduct starts and hidden on every success, error
     * or early exit path below.
     */
    var loader: Loadable? = null

    /**
     * Success listener added to the shared handler. It returns early when the event is already
     * marked handled, and otherwise takes the content and processes it. The null-purchases case
     * becomes an empty list, so an OK result with no purchases does nothing further.
     */
    private val onPurchased = object : OnPurchasesUpdated {
        override fun onPurchasesUpdated(metadata: Event<PurchasesMetadata>) {
            if (metadata.hasBeenHandled) return

            val purchasesMetadata = metadata.getContentIfNotHandled()!!

            val billingResult = purchasesMetadata.billingResult
            val purchases = purchasesMetadata.purchases

            logger.logBillingResult(billingResult)

            runOnUiThreadSafely {
                loader?.hideLoading()
                onPurchasesUpdated(purchases ?: emptyList())
            }
        }
    }

    /**
     * Single error sink. The shared handler calls it for non-OK Play results, and this class calls
     * it directly for its own failures, such as a missing identifier, an unmatched SKU, an absent
     * re-queried purchase, no login or a failed upload. It reads the event with peekContent, so
     * logging does not use up the event before it is posted.
     */
    private val onBillingErrorLoggingWrapper = object : OnBillingError {
        override fun onBillingError(billingErrorDetails: Event<BillingErrorDetails>) {
            logger.logBillingErrorDetails(billingErrorDetails.peekContent())

            runOnUiThreadSafely {
                loader?.hideLoading()
                onBillingErrorLiveData.value = billingErrorDetails
            }
        }
    }

    /**
     * ON_CREATE hook that starts the connection. SKU details are loaded only if the device is
     * online and the client is ready when setup finishes. A disconnect is only logged.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    private fun init() {
        getBillingClientInstance().apply {
            startConnection(object : BillingClientStateListener {
                override fun onBillingSetupFinished(billingResult: BillingResult) {
                    logger.logBillingResult(billingResult, "on billing setup finished")
                    if (canGetSkuDetails()) {
                        queryInitialSkuDetails()
                    }
                }

                override fun onBillingServiceDisconnected() {
                    logger.log("onBillingServiceDisconnected")
                }
            })
        }
    }

    /**
     * Queries details for the provider's products, then logs and posts the result through
     * runOnUiThreadSafely.
     */
    private fun queryInitialSkuDetails() {
        querySkuDetailsAsync { billingResult, skuDetailsList ->
            runOnUiThreadSafely {
                logger.logBillingResult(billingResult, "Initial sku details query")
                onSkuDetailsLoadedLiveData.value = Event(skuDetailsList ?: listOf())
            }
        }
    }

    private fun getBillingClientInstance(): BillingClient = BillingClientSingleton.getInstance(context)

    /**
     * Each purchase runs its own async chain: acknowledge, then re-query by token, then resolve
     * SKU details. A failure at any step sends an error event for that purchase alone.
     */
    internal fun onPurchasesUpdated(purchases: List<Purchase>) {
        purchases.forEach { purchase ->
            tryAcknowledgePurchase(purchase) {
                queryAcknowledgedPurchase(purchase) {
                    handleAcknowledgedPurchase(it)
                }
            }
        }
    }

    /**
     * Re-reads the owned subscriptions and matches on purchaseToken, so later steps see the state
     * after acknowledgement. If no owned purchase has that token, it reports ITEM_UNAVAILABLE and
     * the chain stops.
     */
    private fun queryAcknowledgedPurchase(
        purchase: Purchase,
        onSuccess: (Purchase) -> Unit
    ) {
        getBillingClientInstance()
            .queryPurchasesAsync(SKU_TYPE) { billingResult, queriedPurchases ->
                logger.logBillingResult(billingResult)

                val acknowledgedPurchase = queriedPurchases.find { queriedPurchase ->
                    queriedPurchase.purchaseToken == purchase.purchaseToken
                }

                if (acknowledgedPurchase != null) {
                    onSuccess(acknowledgedPurchase)
                } else {
                    val event = Event(BillingErrorDetails(BillingErrorReason.ITEM_UNAVAILABLE))
                    onBillingErrorLoggingWrapper.onBillingError(event)
                }
            }
    }

    /**
     * Looks up details for every SKU on the purchase and calls handleProductPurchase once per
     * detail returned. A null details list means only the result is logged.
     */
    internal fun handleAcknowledgedPurchase(acknowledgedPurchase: Purchase) {
        getBillingClientInstance().apply {
            val skuDetailsParams = acknowledgedPurchase.skus.createSkuDetailSubsParams()
            val skuDetailsListener = SkuDetailsResponseListener { billingResult, skuDetailsList ->
                logger.logBillingResult(billingResult)
                skuDetailsList?.forEach { skuDetails ->
                    handleProductPurchase(skuDetails, acknowledgedPurchase)
                }
            }

            querySkuDetailsAsync(skuDetailsParams, skuDetailsListener)
        }

    }

    /**
     * Only purchases in the PURCHASED state go on. An unacknowledged one is acknowledged first.
     * The acknowledge result is only logged, and onSuccess runs whatever its code.
     */
    private fun tryAcknowledgePurchase(
        purchase: Purchase,
        onSuccess: () -> Unit
    ) {
        if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
            if (!purchase.isAcknowledged) {
                val acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                    .setPurchaseToken(purchase.purchaseToken)
                    .build()
                getBillingClientInstance().acknowledgePurchase(acknowledgePurchaseParams)
                { billingResult ->
                    logger.logBillingResult(billingResult)
                    onSuccess()
                }
            } else {
                onSuccess()
            }
        } else {
            // A purchase in any state other than PURCHASED ends here with this error event, and
            // the caller's chain is not continued.
            val event = Event(BillingErrorDetails(BillingErrorReason.ITEM_ALREADY_OWNED))
            onBillingErrorLoggingWrapper.onBillingError(event)
        }
    }

    /**
     * Logs analytics events in this order: the purchase event, then the receipt JSON, then the
     * complete event, then AppsFlyer. The upload is queued last through runOnUiThreadSafely. The
     * SKU id is passed on as the subscription period.
     */
    private fun handleProductPurchase(
        skuDetails: SkuDetails,
        purchaseDetails: Purchase
    ) {
        logFacebookPurchaseEvent(skuDetails)
        val skuPeriod = skuDetails.sku
        val purchaseReceipt = purchaseDetails.originalJson
        logger.log("handleProductPurchase purchaseReceipt $purchaseReceipt")
        logFacebookCTPurchaseCompleteEvent(skuDetails)
        logAppsFlyerEvent(purchaseDetails, skuDetails)
        runOnUiThreadSafely {
            updateReceiptToServer(
                skuPeriod,
                purchaseReceipt
            )
        }
    }

    /**
     * The duration is derived from the SKU id. The receipt is stored as pending before the login
     * check, so it stays stored if the user is logged out or the upload fails. Only
     * onPremiumBuySuccess passes null for it afterwards.
     */
    private fun updateReceiptToServer(
        subscriptionPeriod: String,
        purchaseReceipt: String
    ) {
        logger.log("updateReceiptToServer started")
        val duration = PremiumReceiptUploader.getDuration(subscriptionPeriod)
        val updateReceipt = UpdateReceipt(
            duration,
            RECEIPT_TYPE,
            subscriptionPeriod,
            purchaseReceipt
        )
        PremiumPurchaseActivity.setPendingReceipt(context, updateReceipt.toString())

        if (SessionController.isUserLoggedIn()) {
            sendReceiptToTellalioAPI(updateReceipt)
        } else {
            val event = Event(BillingErrorDetails(BillingErrorReason.USER_NOT_LOGGED_IN))
            onBillingErrorLoggingWrapper.onBillingError(event)
        }
    }

    /**
     * Posts the receipt string to the backend. Success goes to onPremiumBuySuccess and failure to
     * onReceiptUploadFailure.
     */
    private fun sendReceiptToTellalioAPI(updateReceipt: UpdateReceipt) {
        API.getInstance().asyncCallRequest(
            WorkoutPlanUpdateSubscribedReceiptRequest(updateReceipt.toString()),
            object :
                API.OnAPIAsyncResponse<WorkoutPlanUpdateSubscribedReceiptModel> {
                override fun onAPIRequestSuccess(
                    request: APIRequest<WorkoutPlanUpdateSubscribedReceiptModel>,
                    response: WorkoutPlanUpdateSubscribedReceiptModel
                ) {
                    onPremiumBuySuccess(response)
                }

                override fun onAPIRequestFailure(
                    request: APIRequest<WorkoutPlanUpdateSubscribedReceiptModel>,
                    exception: APIException
                ) {
                    onReceiptUploadFailure(exception)
                }
            }
        )
    }

    /**
     * Logs the exception and sends a generic API error event. The pending receipt is left as it
     * is.
     */
    private fun onReceiptUploadFailure(exception: APIException) {
        logger.log(exception)
        val billingError = Event(BillingErrorDetails(BillingErrorReason.TELLALIO_API_ERROR))
        onBillingErrorLoggingWrapper.onBillingError(billingError)
    }

    /**
     * Passes null to setPendingReceipt, posts the server response, then refreshes the premium
     * status.
     */
    private fun onPremiumBuySuccess(response: WorkoutPlanUpdateSubscribedReceiptModel) {
        logger.log("onPremiumBuySuccess")
        PremiumPurchaseActivity.setPendingReceipt(context, null)
        logger.infoLog("Receipt update done successfully.")

        onBillingSuccessfulLiveData.value = Event(response)

        val status = PremiumStatusHandler()
        // When a referral code is non-empty, the success event is posted even if the status check
        // failed. Otherwise an error is only logged.
        val locDisposable = status.checkAndSetUserStatus().subscribe { _: PremiumStatus?, error: Throwable? ->
            if (this.referralCode?.isNotEmpty() == true) {
                TellalioEventBus.premiumSuccessRequested(context)
            } else if (error != null) {
                logger.log(error)
            }
        }
        registerDetachAction(locDisposable)
    }

    /**
     * Ties the subscription's lifetime to disposableComponent, so pending async work is disposed
     * when the component detaches.
     */
    private fun registerDetachAction(disposable: Disposable) {
        disposableComponent.registerDetachAction { disposable.dispose() }
    }

    /**
     * Public entry point. A null identifier reports IDENTIFIER_WAS_NULL. An empty identifier, or a
     * client that is not ready, only hides the loader and sends no error event. In the normal case
     * the initiated event is logged before the purchase itself starts.
     */
    fun purchaseProduct(identifier: String?, referralCode: String?, activity: Activity) {
        loader?.showLoading()

        logger.log("purchaseProduct")
        this.referralCode = referralCode

        identifier
            ?.let {
                if (it.isNotEmpty()) {
                    logFacebookCTPurchaseInitiatedEvent(it)

                    if (isBillingProcessorInitialized()) {
                        purchaseProduct(it, activity)
                    } else {
                        loader?.hideLoading()
                    }
                } else {
                    loader?.hideLoading()
                }
            }
            ?: run {
                loader?.hideLoading()
                val event = Event(BillingErrorDetails(BillingErrorReason.IDENTIFIER_WAS_NULL))
                onBillingErrorLoggingWrapper.onBillingError(event)
            }
    }

    /**
     * Queries details for this one id and launches the billing flow for each returned detail with
     * the same SKU. If none match, it reports ITEM_UNAVAILABLE. A non-OK query result is converted
     * into error details.
     */
    private fun purchaseProduct(identifier: String, activity: Activity) {
        val skusList = ArrayList<String>().apply {
            add(identifier)
        }
        querySkuDetailsAsync(skusList) { billingResult, skuDetailsList ->
            logger.logBillingResult(billingResult, "querying sku details when purchasing product")

            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                (skuDetailsList ?: listOf())
                    .filter { it.sku == identifier }
                    .map {
                        logPurchaseProductEvent(it)

                        val flowParams = BillingFlowParams
                            .newBuilder()
                            .setSkuDetails(it)
                            .build()
                        val result = getBillingClientInstance().launchBillingFlow(activity, flowParams)
                        logger.logBillingResult(result, "billing flow launched")
                    }
                    .takeIf { it.isEmpty() }
                    ?.let {
                        val event = Event(BillingErrorDetails(BillingErrorReason.ITEM_UNAVAILABLE))
                        onBillingErrorLoggingWrapper.onBillingError(event)
                        logger.logBillingResult(billingResult, "No matching sku details")
                        runOnUiThreadSafely {
                            loader?.hideLoading()
                        }
                    }
            } else {
                val billingError = Event(billingResult.toBillingErrorDetails())
                onBillingErrorLoggingWrapper.onBillingError(billingError)
            }
        }
    }

    private fun isBillingProcessorInitialized(): Boolean {
        return getBillingClientInstance().isReady
    }

    /**
     * Logs nothing when offline or not ready. Otherwise it logs the first returned detail whose
     * SKU equals the identifier, through the SkuDetails overload below.
     */
    private fun logFacebookCTPurchaseInitiatedEvent(identifier: String) {
        if (canGetSkuDetails()) {
            querySkuDetailsAsync(listOf(identifier)) { billingResult, skuDetailsList ->
                logger.logBillingResult(billingResult)

                skuDetailsList
                    ?.firstOrNull { skuDetails -> skuDetails.sku == identifier }
                    ?.let { logFacebookCTPurchaseInitiatedEvent(it) }
            }
        }
    }

    /**
     * The price is logged in micros, as a Long, not as currency units.
     */
    private fun logPurchaseProductEvent(item: SkuDetails) =
        Bundle().let {
            it.putLong(PRICE, item.priceAmountMicros)
            it.putString(CURRENCY, item.priceCurrencyCode)
            it.putString(DESCRIPTION, RECEIPT_TYPE)
            eventsLogger!!.logEvent(FACEBOOK_EVENT_ADDTOCART, it)
        }

    private fun logFacebookCTPurchaseInitiatedEvent(skuDetails: SkuDetails) {
        val productId = skuDetails.sku
        // Checked in order, monthly before yearly. An id containing neither suffix is still
        // labelled "Monthly Premium".
        val productName = when {
            productId.contains(ProductSuffix.MONTHLY.stringValue) -> "Monthly Premium"
            productId.contains(ProductSuffix.YEARLY.stringValue) -> "Yearly Premium"
            else -> "Monthly Premium"
        }

        val facebookEventParam = Bundle().apply {
            putString(PRODUCT_ID, productId)
        }
        eventsLogger!!.logEvent(FACEBOOK_EVENT_PURCHASE_INITIATED, facebookEventParam)
        eventsLogger!!.logEvent("AA_Application Premium Select")
        cleverTapEventsLogger.logPurchaseInitiatedEvents("Purchase Initiated", productName, skuDetails)
    }

    private fun logFacebookCTPurchaseCompleteEvent(skuDetails: SkuDetails) {
        logger.log("logFacebookCTPurchaseCompleteEvent")

        var period = ""
        val parameters = Bundle()
        parameters.putString(PRODUCT_CURRENCY, skuDetails.priceCurrencyCode)
        val productId = skuDetails.sku
        parameters.putString(PRODUCT_ID, productId)
        // The period is the last dot-separated segment containing "usd", and stays empty if none
        // does. Example: "p.q_usd.r" gives "q_usd".
        val split = productId.split(".")
        split.forEach { str -> if (str.contains("usd")) period = str }

        val priceAmountMicros = skuDetails.priceAmountMicros
        // Revenue is the price in micros times 0.7, as a Double. Example: 9,990,000 micros gives
        // 6,993,000.0.
        val revenue = priceAmountMicros * 0.7

        parameters.putDouble(PRODUCT_REVENUE, revenue)

        eventsLogger!!.logEvent(FACEBOOK_EVENT_PURCHASE_COMPLETE, parameters)

        cleverTapEventsLogger.logPurchaseCompletedEvents(
            "Purchase Complete",
            productId,
            priceAmountMicros.toString(),
            period,
            revenue,
            skuDetails.priceCurrencyCode
        )
    }

    /**
     * The only logging method that rebuilds the AppEventsLogger when it is null, before logging
     * the purchase event.
     */
    private fun logFacebookPurchaseEvent(skuDetails: SkuDetails) {
        Bundle().apply {
            putLong(PRICE, skuDetails.priceAmountMicros)
            putString(CURRENCY, skuDetails.priceCurrencyCode)
        }.let {bundle ->
            if (eventsLogger == null) {
                eventsLogger = AppEventsLogger.newLogger(context)
            }
            eventsLogger!!.logEvent(FACEBOOK_EVENT_PURCHASES, bundle)
        }
    }

    /**
     * Function to log app flyer analytics event for purchase.
     * */
    private fun logAppsFlyerEvent(
        transactionDetails: Purchase,
        it: SkuDetails
    ) {
        logger.log("logAppsFlyerEvent")

        // Uses the same micros-times-0.7 rule as the complete event, but sends the value as a
        // string.
        val revenue = it.priceAmountMicros * 0.7
        val eventParams = HashMap<String, Any>().apply {
            put("af_content_type", "subscription")
            put("af_revenue", revenue.toString())
            put("af_currency", it.priceCurrencyCode)
            put("af_content_id", it.sku)
            put("af_receipt_id", transactionDetails.orderId)
            put("af_date_a", transactionDetails.purchaseTime)
        }
        val eventName = "af_purchase"
        AppsFlyerLib.getInstance().trackEvent(context, eventName, eventParams)
    }

    /**
     * Loads details for the provider's products.
     */
    private fun querySkuDetailsAsync(listener: SkuDetailsResponseListener) {
        querySkuDetailsAsync(products, listener)
    }

    /**
     * Builds subscription-type parameters from the given ids and passes the client's result
     * straight to the listener, with no thread switch.
     */
    private fun querySkuDetailsAsync(products: List<String>, listener: SkuDetailsResponseListener) {
        val skuDetailParams = products.createSkuDetailSubsParams()

        getBillingClientInstance().querySkuDetailsAsync(
            skuDetailParams
        ) { billingResult, skuDetailsList ->
            listener.onSkuDetailsResponse(billingResult, skuDetailsList)
        }
    }

    private fun List<String>.createSkuDetailSubsParams(): SkuDetailsParams {
        return SkuDetailsParams
            .newBuilder()
            .setType(SKU_TYPE)
            .setSkusList(this)
            .build()
    }

    /**
     * Both conditions must hold. The device must be online and the shared client must report
     * ready.
     */
    private fun canGetSkuDetails(): Boolean {
        return InternetReachabilityManager.isOnline() && isBillingProcessorInitialized()
    }

    /**
     * Runs the block from the completion callback of a Completable passed through ioCompletable,
     * and sends errors to logOnError. The subscription is registered for detach, so a block that
     * has not run yet is cancelled when the component detaches.
     */
    private fun runOnUiThreadSafely(uiExecutable: () -> Unit) {
        val locCompletable = Completable.complete()
            .ioCompletable()
            .subscribe(Action { uiExecutable()}, logOnError)

        registerDetachAction(locCompletable)
    }

    /**
     * ON_START hook. The manager gets Play purchase and error callbacks only between ON_START and
     * ON_STOP.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    private fun initListeners() {
        billingHandlerSingleton.addListener(onPurchased)
        billingHandlerSingleton.addErrorListener(onBillingErrorLoggingWrapper)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    private fun cleanupListeners() {
        billingHandlerSingleton.removeListener(onPurchased)
        billingHandlerSingleton.removeErrorListener(onBillingErrorLoggingWrapper)
    }

    interface OnPurchasesUpdated {
        fun onPurchasesUpdated(metadata: Event<PurchasesMetadata>)
    }

    /**
     * Carries the Play result and its nullable purchase list from the shared handler to each
     * listener.
     */
    class PurchasesMetadata(val billingResult: BillingResult, val purchases: List<Purchase>?)

    interface OnBillingError {
        fun onBillingError(billingErrorDetails: Event<BillingErrorDetails>)
    }
}

/**
 * Converts Google billing result to our [BillingErrorDetails] instance.
 */
fun BillingResult.toBillingErrorDetails(): BillingErrorDetails {
    // This must never be called with an OK code. The assertion reports that misuse, and the
    // conversion still runs afterwards.
    val response = responseCode
    Asserts.assertTrue(
        "We cannot convert billing result with OK response to an error",
        response != BillingResponseCode.OK
    )
    return createBillingErrorDetails(response, debugMessage)
}

/**
 * Maps each listed Play response code to its matching reason, and sends any other code, OK
 * included, to UNKNOWN. The Play debug message is kept as debugDetails.
 */
private fun createBillingErrorDetails(response: Int, details: String): BillingErrorDetails {
    val reason = when (response) {
        BillingResponseCode.SERVICE_TIMEOUT -> BillingErrorReason.SERVICE_TIMEOUT
        BillingResponseCode.FEATURE_NOT_SUPPORTED -> BillingErrorReason.FEATURE_NOT_SUPPORTED
        BillingResponseCode.SERVICE_DISCONNECTED -> BillingErrorReason.SERVICE_DISCONNECTED
        BillingResponseCode.USER_CANCELED -> BillingErrorReason.USER_CANCELLED
        BillingResponseCode.SERVICE_UNAVAILABLE -> BillingErrorReason.SERVICE_UNAVAILABLE
        BillingResponseCode.BILLING_UNAVAILABLE -> BillingErrorReason.BILLING_UNAVAILABLE
        BillingResponseCode.ITEM_UNAVAILABLE -> BillingErrorReason.ITEM_UNAVAILABLE
        BillingResponseCode.DEVELOPER_ERROR -> BillingErrorReason.DEVELOPER_ERROR
        BillingResponseCode.ERROR -> BillingErrorReason.ERROR
        BillingResponseCode.ITEM_ALREADY_OWNED -> BillingErrorReason.ITEM_ALREADY_OWNED
        BillingResponseCode.ITEM_NOT_OWNED -> BillingErrorReason.ITEM_NOT_OWNED
        else -> BillingErrorReason.UNKNOWN
    }

    return BillingErrorDetails(
        reason = reason,
        debugDetails = details
    )
}
