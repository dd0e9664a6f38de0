/*
 * Shows a web-based premium offer in a WebView, turns purchase links on that page into Play
 * Billing purchases, and shows a post-purchase page once the user is premium. onCreate wires
 * PaymentUiSetup. When the view model delivers SKU details, loadUrlWithProductDetail encodes them
 * into the offer URL and the activity registers with PremiumStatusHandler, whose update callback
 * picks and loads the page. The WebViewClient intercepts every navigation: https links open
 * outside the app and asset/purchase links start a purchase. Closing may set a result code and,
 * for non-premium users, opens a last-chance screen at most once per 24 hours, tracked through
 * SharedPreferences timestamps.
 */
package com.tellalio.android.argus.premium

import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.res.Configuration
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast

import androidx.activity.viewModels
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner

import com.android.billingclient.api.SkuDetails
import com.tellalio.android.argus.R
import com.tellalio.android.argus.ads.PaymentViewModel
import com.tellalio.android.argus.ads.PaymentViewModelUiSetup
import com.tellalio.android.argus.api.API
import com.tellalio.android.argus.api.APIException
import com.tellalio.android.argus.api.model.PremiumStatus
import com.tellalio.android.argus.api.model.UserProfile
import com.tellalio.android.argus.api.model.WorkoutPlanUpdateSubscribedReceiptModel
import com.tellalio.android.argus.api.request.APIRequest
import com.tellalio.android.argus.api.request.WorkoutPlanUpdateSubscribedReceiptRequest
import com.tellalio.android.argus.authentication.PremiumStatusHandler
import com.tellalio.android.argus.common.Loadable
import com.tellalio.android.argus.events.CleverTapEventsLogger
import com.tellalio.android.argus.localization.LocaleService
import com.tellalio.android.argus.localization.LocaleServiceImpl
import com.tellalio.android.argus.main_menu.ArgusIconMap
import com.tellalio.android.argus.utils.AZB
import com.tellalio.android.argus.utils.Asserts
import com.tellalio.android.argus.utils.ContextUtils
import com.tellalio.android.argus.utils.Log
import com.tellalio.android.argus.utils.LooperAwareObservable
import com.tellalio.android.argus.utils.TextUtils
import com.tellalio.android.argus.utils.ToastUtils
import com.tellalio.android.argus.utils.UiUtils
import com.tellalio.android.argus.utils.datetime.DateUtils
import com.tellalio.android.argus.utils.logOnError
import com.tellalio.android.argus.utils.reachability.InternetReachabilityManager
import com.tellalio.android.argus.view.CenteredCustomFontView
import com.tellalio.android.instantheartrate.activity.BasePremiumActivity
import com.facebook.appevents.AppEventsLogger
import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.core.JsonProcessingException
import com.fasterxml.jackson.databind.ObjectMapper

import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar

/**
 * Acts both as the premium-status observer (update) and as the Loadable whose blocking dialog
 * PaymentUiSetup drives. isPremium is not declared here; update, getUrlPath and the status
 * subscriptions write it, and closeActivity and the path-building code read it.
 */
class PremiumPurchaseActivity : BasePremiumActivity(), Loadable {
    private var webView: WebView? = null

    private var productList: ArrayList<String> = arrayListOf()
    /**
     * Page-load dialog owned by the WebViewClient. Null means no dialog is up; dismissProgress
     * sets it back to null, so the next onPageStarted builds a fresh one.
     */
    private var mProgress: ProgressDialog? = null
    /**
     * Fallback post-premium page, used wherever mPostPremiumPurchaseUrl is null.
     */
    var postPremiumPath: String =
        "https://storage.example/premium/premium-status_2/android.index.html?utm_source=App&utm_medium=Post%20Premium%20Page"

    /**
     * mInAppCurrency, mInAppDesc and mInAppPrice are filled by getProductDetail and hold the
     * values of the last SKU matched; logFacebookEvent reads price and currency.
     */
    private var mInAppCurrency: String = ""
    private var mInAppDesc: String = ""
    /**
     * SKU passed in the BUY_PRODUCT_IDENTIFIER extra. It is bought automatically after the first
     * page finishes loading, then cleared so the purchase runs only once.
     */
    private var purchaseProductId: String = ""
    /**
     * productParameter and params are URL-encoded query fragments built by
     * loadUrlWithProductDetail. They stay empty until it runs, and they keep their old values if
     * encoding fails.
     */
    private var productParameter: String = ""
    private var params: String = ""
    /**
     * Last SKU list from the view model. setupWebView() hands it to the WebViewClient as the
     * lookup table for purchase links.
     */
    private var skuDetails: List<SkuDetails>? = null
    /**
     * Page URL chosen for the current premium state. getUrlPath returns it whenever no
     * personalised premium URL applies.
     */
    private var path: String? = null
    /**
     * Both URLs come from AZB in onCreate. Null selects the hard-coded fallbacks in setupWebView,
     * update and getPremiumUrlPath.
     */
    private var mPostPremiumPurchaseUrl: String? = ""
    private var mPremiumUrl: String? = ""
    private val localeService: LocaleService = LocaleServiceImpl()
    private val paymentViewModel: PaymentViewModel by viewModels()

    private var entryType: String? = null
    /**
     * Starts false for every new instance, so the URL lookup in onCreate runs on each creation.
     */
    private var isExecuted: Boolean = false
    private var mEventsLogger: AppEventsLogger? = null

    private var mInAppPrice = 0.0
    private var mPremiumPurcheseReturnStrategies: ArrayList<WorkoutPlanPremiumStrategy>? = null

    private var sharedpreferences: SharedPreferences? = null

    /**
     * Set by onRetrieved; only its name is used, in the post-premium URL.
     */
    private var mUserProfile: UserProfile? = null
    /**
     * Blocking dialog for payment work, driven by setLoadingVisible. It is separate from the
     * page-load dialog mProgress.
     */
    private var mProgressView: ProgressDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        UiUtils.setupFullscreen(this)

        setContentView(R.layout.activity_premium)

        // The same preferences file as the companion's pending-receipt store; it also holds the
        // last-chance timestamps.
        sharedpreferences = getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE)

        // Only one strategy is registered; setResultCode walks this list and uses the first one
        // that matches.
        mPremiumPurcheseReturnStrategies = arrayListOf()

        mPremiumPurcheseReturnStrategies!!.add(WorkoutPlanPremiumStrategy())

        intent?.let {
            entryType = it.getStringExtra(KEY_ENTRY_TYPE)
        }

        // The close icon is a font glyph looked up by the "close" key. Tapping it goes through the
        // same path as the back button.
        val crossIconView = findViewById<CenteredCustomFontView>(com.cyvoria.glucosebuddyfree.R.id.cross)
        crossIconView.text = ArgusIconMap.getInstance()["close"]
        crossIconView.setOnClickListener {
            closeActivity()
        }

        // The premium URLs are read once per creation, before PaymentUiSetup can trigger a page
        // build that uses them.
        productList = getProducts()
        if (!isExecuted) {
            mPremiumUrl = AZB.GetPremiumUrl()
            mPostPremiumPurchaseUrl = AZB.GetPostPurchasePremiumUrl()
            isExecuted = true
        }

        mEventsLogger = AppEventsLogger.newLogger(this)

        // cleverTapEventsHelper lives in the companion object, so every new instance replaces it.
        cleverTapEventsHelper = CleverTapEventsLogger()

        webView = findViewById(com.cyvoria.glucosebuddyfree.R.id.webView)
        // Only DOM storage is enabled here; JavaScript and the other settings are applied in
        // setupWebView() once SKU details arrive.
        webView?.settings?.domStorageEnabled = true

        val extras = intent.extras

        if (extras != null && extras.containsKey(BUY_PRODUCT_IDENTIFIER)) {
            purchaseProductId = extras.getString(BUY_PRODUCT_IDENTIFIER) ?: ""
        }

        // Registers the LiveData observers. Everything after this, including building and loading
        // the page, is driven by view-model events.
        PaymentUiSetup(
            paymentViewModel = paymentViewModel,
            lifecycleOwner = this,
            context = this,
            loadable = this
        ).setup()

        // finish() does not return from onCreate: the observers above are already registered when
        // the activity closes for lack of connectivity.
        if (!InternetReachabilityManager.isOnline()) {
            Toast.makeText(this, R.string.message_no_internet_generic, Toast.LENGTH_SHORT).show()
            finish()
        }
    }

    /**
     * On API 21 through 25 the override configuration is dropped, so the activity keeps its base
     * context's configuration.
     */
    override fun applyOverrideConfiguration(overrideConfiguration: Configuration?) {
        if (Build.VERSION.SDK_INT in 21..25) {
            return
        }
        super.applyOverrideConfiguration(overrideConfiguration)
    }

    override fun onDestroy() {
        // Dismisses the page-load dialog before destruction so it is not left attached to a window
        // that is going away.
        dismissProgress()
        super.onDestroy()
    }

    /**
     * Opens the last-chance screen when it was never shown (timestamp 0) or when is24HourCompleted
     * says enough time has passed. Premium users return before anything is shown.
     */
    private fun showLastChanceCounter() {
        var opendTime = sharedpreferences!!.getLong(OPENEDTIME, 0)
        // the build flavor is "GB"; the trial popup belongs to the "ihr" flavor
        val isIHR = "GB" == "ihr"
        if (isIHR) {
            opendTime = sharedpreferences!!.getLong(OPENEDTIMEFORTRAILPOPUP, 0)
        }

        val currentTimeInMillis = Date().time
        // Milliseconds since the screen was last recorded as shown; DateUtils splits this into the
        // hour and minute values checked below.
        val diff = currentTimeInMillis - opendTime

        if (isPremium) {
            return
        }

        // A stored 0 means no timestamp was ever written, so the screen is shown without waiting.
        if (opendTime != 0L) {
            if (is24HourCompleted(DateUtils.getHours(diff), DateUtils.getMinutes(diff).toInt())) {
                showTrialOrLastChanceScreen()
            }
        } else {
            showTrialOrLastChanceScreen()
        }
    }

    /**
     * With the constant comparison false, the last-chance counter screen is the branch taken.
     */
    private fun showTrialOrLastChanceScreen() {
        val isIHR = "GB" == "ihr"
        if (isIHR) {
            showTrialScreen()
        } else {
            showLastChanceCounterScreen()
        }
    }

    /**
     * Only records the current time under the trial key; no screen is started here.
     */
    private fun showTrialScreen() {
        val editor = sharedpreferences!!.edit()
        editor.putLong(OPENEDTIMEFORTRAILPOPUP, Date().time)
        editor.apply()
    }

    /**
     * The timestamp is written after the screen starts, so the next 24-hour window counts from
     * this showing.
     */
    private fun showLastChanceCounterScreen() {
        LastChanceCounterActivity.start(this@PremiumPurchaseActivity, isPremium)
        val editor = sharedpreferences!!.edit()
        editor.putLong(OPENEDTIME, Date().time)
        editor.apply()
    }

    /**
     * Builds the products and params query fragments for the offer page, then configures the
     * WebView. Each SKU is stored under a short key chosen by its suffix; a SKU with no matching
     * suffix keeps its full id as the key.
     */
    fun loadUrlWithProductDetail(skuDetails: List<SkuDetails>) {
        val productDetailList = hashMapOf<String, ProductDetail>()
        val paramsList = hashMapOf<String, Any>()

        for (product in skuDetails) {
            var productId = product.sku
            // The first matching suffix wins, so the branch order decides the key when one suffix
            // is the tail of another.
            when {
                productId.endsWith(ProductSuffix.MONTHLY.stringValue) -> productId = MONTHLY
                productId.endsWith(ProductSuffix.YEARLY.stringValue) -> productId = YEARLY
                productId.endsWith(ProductSuffix.MONTHLY_TRIAL.stringValue) -> {
                    productId = MONTHLY_TRIAL
                }
                productId.endsWith(ProductSuffix.YEARLY_TRIAL.stringValue) -> productId =
                    YEARLY_TRIAL
            }

            val productDetails = ProductDetail(
                mPrice = product.price,
                mProductIdentifier = product.sku,
                mLocalizedTitle = product.title
            )

            // Two SKUs that map to the same key leave only the later one in the map.
            productDetailList[productId] = productDetails
        }

        try {
            val objectMapper = ObjectMapper()
            // Produces JSON such as
            // {"yearly":{"priceAsString":…,"productIdentifier":…,"localizedTitle":…}}.
            val productsText = objectMapper.writeValueAsString(productDetailList)
            // Nothing adds to paramsList, so this serialises "{}" and params becomes
            // "&params=%7B%7D".
            val paramsText = objectMapper.writeValueAsString(paramsList)
            productParameter = "products=${URLEncoder.encode(productsText, "UTF-8")}"
            params = "&params=${URLEncoder.encode(paramsText, "UTF-8")}"
        } catch (e: UnsupportedEncodingException) {
            Log.e(LOG_TAG, "UnsupportedEncodingException while encoding url.", e)
        } catch (e: JsonProcessingException) {
            Log.e(LOG_TAG, "JsonProcessingException while loading url with prodcut detail.", e)
        }

        // Called only after both fragments are set, because setupWebView() builds path from them.
        setupWebView()
    }

    /**
     * Applies the WebView settings the offer page needs and, for non-premium users, builds path
     * from the premium URL, the product fragments and QUERY_STRING. Loading is left to update,
     * which runs once the activity is registered as a premium observer.
     */
    private fun setupWebView() {
        webView?.settings?.apply {
            loadWithOverviewMode = true
            useWideViewPort = true
            javaScriptEnabled = true
            javaScriptCanOpenWindowsAutomatically = true
            webView!!.webChromeClient = WebChromeClient()
            allowFileAccess = true
        }

        // For premium users path is left unchanged; update picks the post-premium page.
        if (isPremium.not()) {
            path =
                "${mPremiumUrl ?: "https://storage.example/premium/comparison_7_with_trial/premium.android.comparison.html?notice=false&priceMonthly=10&priceYearly=40&priceOptions=10m40y&version=v4_pricing_highlited&fullscreen=true&disablezoom=true&redirectUrl=%2Fweb%3Furl%3Dhttp%253A%252F%252Fstatic.app.example%252Fab_purchase%252Fcompleted%252FpurchaseComplete.html%253Ffullscreen%253Dtrue%2526disablezoom%253Dtrue&"}$productParameter$params$QUERY_STRING"
        }
        // Passes the current skuDetails to the client. The client keeps that list; later changes
        // to the field reach it only when the client is installed again.
        setupWebView(skuDetails)
    }

    override fun onRetrieved(userProfile: UserProfile) {
        // Only affects pages built afterwards; an already loaded page keeps the name it was built
        // with.
        mUserProfile = userProfile
    }

    override fun onPause() {
        // The only place the observer is added is the SKU-details callback, so after a pause
        // updates stop until SKU details are delivered again.
        PremiumStatusHandler.removePremiumObserver(this)
        super.onPause()
    }

    /**
     * Opens the URL with an external ACTION_VIEW. If no app handles it, the exception is caught in
     * shouldOverrideUrlLoading.
     */
    private fun handleUrl(url: String) {
        val urlIntent = Intent(
            Intent.ACTION_VIEW,
            Uri.parse(url)
        )
        startActivity(urlIntent)
    }

    /**
     * Installs the WebViewClient that turns page navigation into purchases and handles the loading
     * dialog and auto-purchase.
     */
    private fun setupWebView(skuDetailsList: List<SkuDetails>?) {
        webView!!.webViewClient = object : WebViewClient() {
            // Always returns true, so the WebView never follows a link itself. Success and failure
            // both end here.
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                return try {
                    val parsedUri = Uri.parse(url)
                    // An https link is handed off externally, and the same URL is then still
                    // checked against the purchase host and path below.
                    if (url.startsWith("https")) {
                        handleUrl(url)
                    }
                    // Purchase links match host "asset" and path "/purchase" without regard to
                    // case, for example a link whose query carries productIdentifier=abc.
                    if (parsedUri.host != null && parsedUri.path != null && parsedUri.host.equals(
                            HOST,
                            true
                        ) && parsedUri.path.equals(URI_PATH, true)
                    ) {
                        val productId = parsedUri.getQueryParameter(PRODUCT_IDENTIFIER)
                        // A null list throws here; the catch below logs it and no purchase starts.
                        for (skuDetailsListItem in skuDetailsList!!) {
                            if (productId.equals(skuDetailsListItem.sku, true)) {
                                getProductDetail(skuDetailsListItem)
                                logFacebookPurchaseInitiatedEvent(skuDetailsListItem)
                                logCTPurchaseInitiated(skuDetailsListItem)
                                break
                            }
                        }
                        // The purchase starts whenever the parameter is present, even if no SKU
                        // matched. In that case the price and currency logged are whatever the
                        // last match left.
                        productId?.let {
                            logFacebookEvent()
                            paymentViewModel.purchaseProduct(it, null, this@PremiumPurchaseActivity)
                        }
                    }
                    true
                } catch (ex: Exception) {
                    Log.e(LOG_TAG, "Exception while subscribing product.", ex)
                    true
                }
            }

            override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
                // Skips the dialog when the activity is finishing, so no dialog is shown on a
                // window that is going away.
                if (ContextUtils.isGoneOrFinishing(this@PremiumPurchaseActivity)) return
                // Redirects within one load reuse the dialog that is already showing instead of
                // stacking another.
                if (mProgress == null) {
                    mProgress = ProgressDialog(this@PremiumPurchaseActivity)
                    mProgress?.setMessage(getString(R.string.loading))
                    mProgress?.show()
                }
                super.onPageStarted(view, url, favicon)
            }

            override fun onPageFinished(view: WebView, url: String) {
                if (ContextUtils.isGoneOrFinishing(this@PremiumPurchaseActivity)) return
                dismissProgress()

                if (mEventsLogger == null) {
                    mEventsLogger = AppEventsLogger.newLogger(this@PremiumPurchaseActivity)
                }
                // A content-view event is logged for every page that finishes loading, including
                // reloads from update.
                mEventsLogger!!.logEvent(FACEBOOK_EVENT_CONTENT_VIEW)

                // Auto-purchase for the SKU passed at launch. The list lookup only fills price
                // fields, and the purchase runs only when the SKU is in the list.
                if (!TextUtils.isEmpty(purchaseProductId)) {
                    var isProductFounded = false
                    for (skuDetailsListItem in skuDetailsList!!) {
                        if (purchaseProductId.equals(skuDetailsListItem.sku, true)) {
                            isProductFounded = true
                            getProductDetail(skuDetailsListItem)
                            break
                        }
                    }

                    if (isProductFounded) {
                        logFacebookEvent()
                        paymentViewModel.purchaseProduct(purchaseProductId, null, this@PremiumPurchaseActivity)
                    }

                    // Cleared whether or not a match was found, so later page loads never repeat
                    // the attempt.
                    purchaseProductId = ""
                }
            }
        }
    }

    /**
     * Sends the add-to-cart event with the price and currency stored by getProductDetail; a price
     * of 4.99 is sent as "4.99".
     */
    private fun logFacebookEvent() {
        val params = Bundle()
        params.putString(PRICE, mInAppPrice.toString())
        params.putString(CURRENCY, mInAppCurrency)
        params.putString(DESCRIPTION, RECEIPT_TYPE)
        if (mEventsLogger == null) mEventsLogger = AppEventsLogger.newLogger(this)
        mEventsLogger!!.logEvent(FACEBOOK_EVENT_ADDTOCART, params)
    }

    /**
     * Defaults to "Monthly Premium", and a yearly suffix anywhere in the SKU switches the name. A
     * SKU containing neither suffix is still reported as monthly.
     */
    private fun logCTPurchaseInitiated(skuDetail: SkuDetails) {
        var subscriptionName = "Monthly Premium"
        val productId = skuDetail.sku

        when {
            productId.contains(ProductSuffix.MONTHLY.stringValue) -> subscriptionName = "Monthly Premium"

            productId.contains(ProductSuffix.YEARLY.stringValue) -> subscriptionName = "Yearly Premium"
        }

        cleverTapEventsHelper!!.logPurchaseInitiatedEvents("Purchase Initiated", subscriptionName, skuDetail)
    }

    /**
     * Logs purchase initiation with the raw SKU id, before the billing flow starts.
     */
    private fun logFacebookPurchaseInitiatedEvent(skuDetail: SkuDetails) {
        val params = Bundle()
        params.putString(PRODUCT_ID, skuDetail.sku)
        if (mEventsLogger == null) mEventsLogger = AppEventsLogger.newLogger(this)
        mEventsLogger!!.logEvent(FACEBOOK_EVENT_PURCHASE_INITIATED, params)
    }

    private fun getProductDetail(skuDetail: SkuDetails) {
        // Converts micros to a decimal amount: 4990000 micros gives 4.99.
        mInAppPrice = (skuDetail.priceAmountMicros / 1000000.0)
        mInAppCurrency = skuDetail.priceCurrencyCode
        mInAppDesc = skuDetail.description
    }

    private fun dismissProgress() {
        // Sets the field to null only after a showing dialog is dismissed. A created dialog that
        // is not showing stays in place, and onPageStarted then skips creating a new one.
        if (mProgress != null && mProgress!!.isShowing) {
            mProgress!!.dismiss()
            mProgress = null
        }
    }

    /**
     * JSON shape of one product entry for the offer page; the annotations fix the key names that
     * the page receives.
     */
    private class ProductDetail(
        @field:JsonProperty("priceAsString") var mPrice: String,
        @field:JsonProperty("productIdentifier") var mProductIdentifier: String,
        @field:JsonProperty("localizedTitle") var mLocalizedTitle: String)

    /**
     * Premium-status callback and the only place the WebView loads a page. It records the new
     * status, rebuilds path for it, then lets getUrlPath swap in a personalised premium URL.
     */
    override fun update(
        observable: LooperAwareObservable<PremiumStatus>,
        premiumStatus: PremiumStatus
    ) {
        /**
         * Returns before touching any state when the view is missing.
         */
        if (webView == null) return
        premiumStatus?.let { status ->
            isPremium = status.isPremium
            path = if (isPremium) {
                postPremiumPath = "https://storage.example/premium/premium-status_2/android.index.html?utm_source=App&utm_medium=Post%20Premium%20Page"
                // Premium users get the configured post-purchase URL, or postPremiumPath when none
                // was configured.
                mPostPremiumPurchaseUrl ?: postPremiumPath
            }
            else {
                "${mPremiumUrl ?: "https://storage.example/premium/comparison_7_with_trial/premium.android.comparison.html?notice=false&priceMonthly=10&priceYearly=40&priceOptions=10m40y&version=v4_pricing_highlited&fullscreen=true&disablezoom=true&redirectUrl=%2Fweb%3Furl%3Dhttp%253A%252F%252Fstatic.app.example%252Fab_purchase%252Fcompleted%252FpurchaseComplete.html%253Ffullscreen%253Dtrue%2526disablezoom%253Dtrue&"}$productParameter$QUERY_STRING$params"
            }
        }

        val url = getUrlPath(premiumStatus)
        Log.d(LOG_TAG, "Premium path: $url")
        /**
         * A null URL leaves the current page in place.
         */
        url?.let { webView!!.loadUrl(it) }
    }

    /**
     * Null status returns path. A premium status with an expiration date gets the personalised
     * page from getPremiumUrlPath. Every other case returns path.
     */
    private fun getUrlPath(premiumStatus: PremiumStatus?): String? {
        return when (premiumStatus) {
            null -> path
            else -> {
                when {
                    premiumStatus.isPremium && premiumStatus.expirationDate != null -> {
                        isPremium = premiumStatus.isPremium
                        getPremiumUrlPath(
                            isPremium,
                            premiumStatus.expirationDate,
                            premiumStatus.joiningDate
                        )
                    }
                    else -> path
                }
            }
        }
    }

    /**
     * Premium builds the post-purchase URL with name, validity and join_date formatted as "MMM dd,
     * yyyy". The values are appended as they are, without URLEncoder, and a missing name becomes
     * "New User". Otherwise it returns the premium URL with version=valid and the validity date.
     */
    private fun getPremiumUrlPath(
        isPremium: Boolean,
        expirationDate: Date?,
        joiningDate: Date?
    ): String {
        if (isPremium) {
            val userName = if (mUserProfile?.name != null) mUserProfile?.name else "New User"
            val validity = DateUtils.getFormattedDateString(
                expirationDate,
                "MMM dd, yyyy"
            )
            val joinDate =
                DateUtils.getFormatedDateString(joiningDate, "MMM dd, yyyy")
            return (mPostPremiumPurchaseUrl ?: postPremiumPath) + "?name=" + userName + "&validity=" + validity + "&join_date=" + joinDate
        }
        return (mPremiumUrl ?: "https://storage.example/premium/comparison_7_with_trial/premium.android.comparison.html?notice=false&priceMonthly=10&priceYearly=40&priceOptions=10m40y&version=v4_pricing_highlited&fullscreen=true&disablezoom=true&redirectUrl=%2Fweb%3Furl%3Dhttp%253A%252F%252Fstatic.app.example%252Fab_purchase%252Fcompleted%252FpurchaseComplete.html%253Ffullscreen%253Dtrue%2526disablezoom%253Dtrue&") + "version=valid&validity=" +
            DateUtils.getFormattedDateString(
                expirationDate,
                "MMM dd, yyyy"
            )
    }

    /**
     * Lets setResultCode choose a result code from the launch extras; the first strategy whose
     * isSelected returns true supplies it.
     */
    interface PremiumPurchaseReturnStrategy {
        val returnCode: Int
        fun isSelected(extras: Bundle?): Boolean
    }

    /**
     * Selected when the launch intent set WORKOUTPLAN_SELECTED to true. Its default code 0 equals
     * Activity.RESULT_CANCELED.
     */
    private class WorkoutPlanPremiumStrategy(override val returnCode: Int = 0) :
        PremiumPurchaseReturnStrategy {

        override fun isSelected(extras: Bundle?): Boolean {
            return extras?.getBoolean(WORKOUTPLAN_SELECTED) ?: false
        }
    }

    private fun dismissProgressDialog() {
        mProgressView?.dismiss()
    }

    /**
     * Inside the activity, returnCode resolves to the companion's 1002. The caller receives that
     * code with the isPremium extra, after the payment dialog is dismissed.
     */
    private fun initResultAndFinish() {
        val intent = Intent().apply {
            putExtra(ISPREMIUM, isPremium)
        }
        setResult(returnCode, intent)
        dismissProgressDialog()
        finish()
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        closeActivity()
    }

    /**
     * Shared exit path for the close icon and the back button. It logs, sets a result code when an
     * entry type was given, finishes through super.onBackPressed, and may then start the
     * last-chance screen.
     */
    private fun closeActivity() {
        cleverTapEventsHelper!!.logEvent("Premium Page Closed")
        if (entryType != null && entryType!!.isNotEmpty()) {
            setResultCode()
        }
        super.onBackPressed()

        // This check runs after the finish request, so the last-chance screen starts from an
        // activity that is already closing.
        if (isPremium) return

        // The last chance counter is not shown for the argus and LC flavors; the flavor here is "GB".
        val appFlavor = "GB".lowercase(localeService.locale)
        // "gb" does not start with "argus" and "GB" is not "LC", so non-premium users reach
        // showLastChanceCounter.
        if (!(appFlavor.startsWith(ARGUS_APP_KEY) || "GB".equals(
                LC_APP_KEY,
                ignoreCase = true
            ))
        ) {
            showLastChanceCounter()
        }
    }

    /**
     * Only premium users get a strategy's code; otherwise the result set earlier, if any, stays.
     */
    private fun setResultCode() {
        if (isPremium) {
            for (strategy in mPremiumPurcheseReturnStrategies!!) {
                if (strategy.isSelected(intent.extras)) {
                    setResult(strategy.returnCode)
                    return
                }
            }
        }
    }

    /**
     * The dialog is built once, indeterminate and not cancelable. Dismissing keeps the instance,
     * so later calls show the same dialog again.
     */
    override fun setLoadingVisible(loading: Boolean) {
        if (loading) {
            if (mProgressView == null) {
                mProgressView = ProgressDialog.show(this, getString(
                    R.string.loading), "Please wait...", true, false)
            }
            mProgressView?.show()
        } else {
            dismissProgressDialog()
        }
    }

    /**
     * Counts 23 hours 59 minutes as a full day. (23, 59) and (24, 0) return true; (23, 58) returns
     * false.
     */
    private fun is24HourCompleted(hours: Int, minutes: Int): Boolean {
        return (hours == 23 && minutes == 59) || hours > 23
    }

    /**
     * Inner class so the LiveData callbacks can write the activity's SKU list, premium flag and
     * result.
     */
    private inner class PaymentUiSetup(
        paymentViewModel: PaymentViewModel,
        lifecycleOwner: LifecycleOwner,
        context: Context,
        loadable: Loadable,
    ) : PaymentViewModelUiSetup(
        paymentViewModel,
        lifecycleOwner,
        context,
        loadable
    ) {

        /**
         * Shows each error message as a toast, then re-checks premium status so isPremium reflects
         * the server even after a failed purchase. A failed check sets it to false.
         */
        override fun setupErrorHandling() {
            viewModel.onErrorLiveData.observe(lifecycleOwner) { message ->
                ToastUtils.makeInfoToast(context, message, Toast.LENGTH_LONG).show()
                (
                    PremiumStatusHandler().checkAndSetUserStatus().subscribe(
                        { premiumStatus: PremiumStatus? ->
                            isPremium = premiumStatus != null && premiumStatus.isPremium
                        },
                        {
                            isPremium = false
                        }
                    ).disposeOnDestroy()
                )
            }
        }

        /**
         * Runs the base setup first, then adds the two activity-specific observers.
         */
        override fun setup() {
            super.setup()
            // Storing the list before building the page matters: setupWebView() hands the field to
            // the client. Registering the observer afterwards keeps page loads from running before
            // path exists.
            viewModel.onSkuDetailsLoadedLiveData.observe(lifecycleOwner) { skuDetailsList ->
                skuDetails = skuDetailsList
                loadUrlWithProductDetail(skuDetailsList)
                PremiumStatusHandler.addPremiumObserver(this@PremiumPurchaseActivity)
            }

            // A refresh re-checks status and then always finishes with result 1002, whether the
            // check succeeds or fails.
            viewModel.onRefreshLiveData.observe(lifecycleOwner) {
                (
                    PremiumStatusHandler().checkAndSetUserStatus().subscribe(
                        { premiumStatus: PremiumStatus? ->
                            isPremium = premiumStatus != null && premiumStatus.isPremium
                            initResultAndFinish()
                        },
                        {
                            isPremium = false
                            initResultAndFinish()
                        }
                    ).disposeOnDestroy()
                )
            }
        }
    }

    companion object {
        /**
         * Result code returned by initResultAndFinish.
         */
        const val returnCode = 1002
        private const val KEY_ENTRY_TYPE = "EntryType"
        private const val ISPREMIUM = "isPremium"
        private const val WORKOUTPLAN_SELECTED = "workoutplan_selected"
        private const val PRODUCT_ID = "productId"
        private const val FACEBOOK_EVENT_ADDTOCART = "Add to Cart"
        private const val FACEBOOK_EVENT_CONTENT_VIEW = "Content View"
        private const val FACEBOOK_EVENT_PURCHASE_INITIATED = "AA_storekitmanager-purchase-initiated"
        private const val PRICE = "Price"
        private const val CURRENCY = "Currency"
        private const val DESCRIPTION = "Description"
        /**
         * Normalised product keys used in the JSON sent to the offer page.
         */
        private val YEARLY_TRIAL = "yearlywithtrial"
        private val MONTHLY_TRIAL = "monthlywithtrial"
        private val MONTHLY = "monthly"
        private val YEARLY = "yearly"
        /**
         * Appended to every non-premium page URL after the product fragments.
         */
        private const val QUERY_STRING =
            "&version=monthyearnotrial&fullscreen=true&disablezoom=true"
        /**
         * URI_PATH, HOST and PRODUCT_IDENTIFIER are the parts of a page link that
         * shouldOverrideUrlLoading treats as a purchase request.
         */
        private const val URI_PATH = "/purchase"
        private const val HOST = "asset"
        private const val PRODUCT_IDENTIFIER = "productIdentifier"
        private const val SHARED_PREFERENCES_NAME = "PremiumPurchaseActivity"
        private const val SHARED_PREFERENCES_RECEIPT_KEY = "purchase.receipt"
        /**
         * Extra key for the SKU to buy automatically. It is a mutable field exposed to Java.
         */
        @JvmField
        var BUY_PRODUCT_IDENTIFIER : String = "buyProductId"
        private val ARGUS_APP_KEY = "argus"
        private val LC_APP_KEY = "LC"
        val LOG_TAG = "PremiumPurchaseActivity"
        /**
         * Preference keys for the last-chance and trial timestamps, in milliseconds since the
         * epoch.
         */
        private var OPENEDTIME = "currentOpenedTime"
        private var OPENEDTIMEFORTRAILPOPUP = "currentOpenedTimeTrialPopup"
        /**
         * Request code used when an activity starts this screen with an entry type.
         */
        private const val PREMIUM_RESULT_CODE = 1007

        private val RECEIPT_TYPE = "com.fitnessbuddy.premium"

        private var cleverTapEventsHelper: CleverTapEventsLogger? = null

        private var YEARLY_PERIOD = 365

        /**
         * Runs once when the class loads, using that moment's year: in a leap year YEARLY_PERIOD
         * becomes 366.
         */
        init {
            val leapYearOrNot = GregorianCalendar()
            if (leapYearOrNot.isLeapYear(Calendar.getInstance().get(Calendar.YEAR))) {
                YEARLY_PERIOD += 1
            }
        }

        /**
         * Returns the stored receipt, or null when none is pending.
         */
        fun pendingReceipt(context: Context): String? {
            return context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE)
                .getString(SHARED_PREFERENCES_RECEIPT_KEY, null)
        }

        @JvmStatic
        fun uploadAnyPendingReceipt(context: Context) {
            val receipt = pendingReceipt(context) ?: return
            API.getInstance().asyncCallRequest(
                WorkoutPlanUpdateSubscribedReceiptRequest(receipt),
                object : API.OnAPIAsyncResponse<WorkoutPlanUpdateSubscribedReceiptModel> {
                    override fun onAPIRequestSuccess(
                        request: APIRequest<WorkoutPlanUpdateSubscribedReceiptModel>,
                        response: WorkoutPlanUpdateSubscribedReceiptModel?
                    ) {
                        try {
                            // The receipt is cleared before the status refresh, so an error in the
                            // refresh cannot cause a second upload.
                            setPendingReceipt(context, null)
                            PremiumStatusHandler().checkAndSetUserStatus()
                                .subscribe(
                                    { },
                                    { logOnError(it) }
                                )

                            Log.i(LOG_TAG, "Recipt updation done successfully.")
                        } catch (ex: Exception) {
                            Log.e(LOG_TAG, "Exception in handling onAPIRequestSuccess - updateReceiptToServer ", ex)
                        }
                    }

                    override fun onAPIRequestFailure(
                        request: APIRequest<WorkoutPlanUpdateSubscribedReceiptModel>,
                        exception: APIException
                    ) {
                        try {
                            Log.e(
                                LOG_TAG,
                                "onAPIRequestFailure while using WorkoutPlanUpdateSubscribedReceiptRequest : ", exception)
                        } catch (ex : Exception) {
                            Log.e(LOG_TAG, "Exception inside updateReceiptToServer : onAPIRequestFailure ", ex)
                        }
                    }
                })
        }

        @JvmStatic
        fun setPendingReceipt(context: Context, receipt: String?) {
            val settings = context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE)
            if (receipt != null) {
                settings.edit().putString(SHARED_PREFERENCES_RECEIPT_KEY, receipt).apply()
            } else {
                settings.edit().remove(SHARED_PREFERENCES_RECEIPT_KEY).apply()
            }
        }

        @JvmStatic
        @JvmOverloads
        fun start(context: Context, vararg intentFlags: Int? = arrayOf()) {
            Asserts.assertNotNull("context", context)
            val intent = createStartingIntent(context)
            intentFlags.forEach {
                intent.addFlags(it!!)
            }
            context.startActivity(intent)
        }

        @JvmStatic
        fun start(context: Context, extras: Bundle?, vararg intentFlags: Int?) {
            Asserts.assertNotNull("context", context)
            val intent = createStartingIntent(context)
            intentFlags.forEach {
                intent.addFlags(it!!)
            }
            intent.putExtras(extras!!)
            context.startActivity(intent)
        }

        @JvmStatic
        fun startActivityForResult(fragment: Fragment, resultCode: Int) {
            val activity = fragment.requireActivity()
            val intent = createStartingIntent(activity)
            fragment.startActivityForResult(intent, resultCode)
        }

        @JvmStatic
        fun startActivityForResult(activity: Activity, entryType : String?) {
            val intent = createStartingIntent(activity)
            intent.putExtra(KEY_ENTRY_TYPE, entryType)
            intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
            activity.startActivityForResult(intent, PREMIUM_RESULT_CODE)
        }

        @JvmStatic
        fun startActivityForResult(fragment: Fragment, workoutPlanSelected: Boolean, resultCode: Int) {
            val activity = fragment.requireActivity()
            val intent = createStartingIntent(activity)
            intent.putExtra(WORKOUTPLAN_SELECTED, workoutPlanSelected)
            fragment.startActivityForResult(intent, resultCode)
        }

        private fun createStartingIntent(context: Context): Intent {
            return Intent(context, PremiumPurchaseActivity::class.java)
        }
    }
}
