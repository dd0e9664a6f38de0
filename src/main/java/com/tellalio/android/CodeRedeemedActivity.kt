/*
 * Shows a purchase screen for a product offered through a redeemed code, then calls the inherited
 * validatePromoCode once the purchase succeeds. onCreate reads the product ID, referral code and
 * coordinates from the launching intent, logs a screen event, and picks trial or premium wording.
 * Tapping the claim button asks the payment view model to buy the product. A local
 * "premium_purchase_success" broadcast then triggers validation with the stored code and
 * coordinates. The receiver is registered in onCreate and unregistered in onDestroy.
 */
package com.tellalio.android

import android.app.ProgressDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.activity.viewModels
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.tellalio.android.argus.R
import com.tellalio.android.argus.ads.PaymentViewModel
import com.tellalio.android.argus.ads.PaymentViewModelUiSetup
import com.tellalio.android.argus.common.Loadable
import com.tellalio.android.argus.events.CleverTapEventsLogger
import com.tellalio.android.argus.utils.AZB
import com.tellalio.android.argus.view.XMLTypefaceTextView

class CodeRedeemedActivity : RedeemPromoCodeActivity(), Loadable {


    private val paymentViewModel: PaymentViewModel by viewModels()

    /**
     * Set only when the intent carries PRODUCT_ID, so every use first checks isInitialized.
     */
    lateinit var productId: String
    lateinit var referralCode: String

    /**
     * Stay 0.0 when the intent has no PRODUCT_ID or no coordinate extras.
     */
    var lat: Double = 0.0
    var lon: Double = 0.0

    /**
     * Read from AZB at the end of onCreate; the receiver passes providerCodePurchase on to
     * validatePromoCode.
     */
    private var providerCodePurchase = false
    private var providerCodeLocationRequest = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_code_redeemed)

        setUpPaymentViewModel()

        // Registered before the extras are read; onDestroy removes it.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, IntentFilter("premium_purchase_success"))

        getIntent().getStringExtra(PRODUCT_ID)?.let {
            productId = it
            lat = getIntent().getDoubleExtra(LATITUDE, 0.0)
            lon = getIntent().getDoubleExtra(LONGITUDE, 0.0)
            // Throws if PRODUCT_ID is present but REFERRAL_CODE is missing, so both are set
            // together or onCreate fails.
            referralCode = getIntent().getStringExtra(REFERRAL_CODE)!!
        }

        logEvent()
        handleUIText()
        findViewById<XMLTypefaceTextView>(R.id.claimTrail).setOnClickListener {
            // start() passes no extras, so in that case tapping the button does nothing.
            if (::productId.isInitialized && ::referralCode.isInitialized ) {
                paymentViewModel.purchaseProduct(
                        identifier = productId,
                        referralCode = referralCode,
                        activity = this
                )
            }
        }

        findViewById<ImageView>(R.id.closeIcon).setOnClickListener { finish() }
        providerCodePurchase = AZB.getProviderCodePurchase()
        providerCodeLocationRequest = AZB.getProviderCodeLocationRequest()

    }

    private fun setUpPaymentViewModel() {
        PaymentViewModelUiSetup(
                viewModel = paymentViewModel,
                context = this,
                loadable = this,
                lifecycleOwner = this
        ).setup()
    }

    private fun logEvent() {
        // With no extras there is nothing to log, so the event is skipped.
        if (!::productId.isInitialized || !::referralCode.isInitialized) return
        val eventProps = mapOf("Code" to referralCode, "Product ID" to productId)
        cleverTapEventsLogger.logEvent(
                "Provider Code - Purchase Screen",
                eventProps
        )
    }
    /**
     * Sets trial wording first, then overrides it when the product ID does not contain "trial".
     * The match is case-sensitive: "annual_trial" keeps the trial text, while "annual" or
     * "Annual_Trial" switches to premium.
     */
    private fun handleUIText() {
        findViewById<XMLTypefaceTextView>(R.id.notBilled).visibility = View.VISIBLE;
        findViewById<XMLTypefaceTextView>(R.id.claimTrail).text = String.format(
            getString(R.string.claim_my_trail),
            "TRIAL")
        findViewById<XMLTypefaceTextView>(R.id.claimTrailText).text = String.format(
            getString(R.string.claim_trial),
            "trial")
        findViewById<XMLTypefaceTextView>(R.id.unlockTrailText).text =  String.format(
            getString(R.string.unlock_one_year_trial),
            "1-year trial",
            getString(R.string.app_name))
        // Assigns the same value onCreate already stored, since both read the same extra.
        getIntent().getStringExtra(PRODUCT_ID)?.let {
            productId = it
            if (!productId.contains("trial")) {
                findViewById<XMLTypefaceTextView>(R.id.notBilled).visibility = View.GONE;
                findViewById<XMLTypefaceTextView>(R.id.claimTrail).text = String.format(
                    getString(R.string.claim_my_trail),
                    "PREMIUM"
                )
                findViewById<XMLTypefaceTextView>(R.id.claimTrailText).text = String.format(
                    getString(R.string.claim_trial),
                    "Premium"
                )
                findViewById<XMLTypefaceTextView>(R.id.unlockTrailText).text =
                    String.format(
                        getString(R.string.unlock_one_year_trial),
                        "offer",
                        getString(R.string.app_name)
                    )
            }
        }
    }

    /**
     * Loadable callback that PaymentViewModelUiSetup uses to show or hide the loader view.
     */
    override fun setLoadingVisible(visible: Boolean) {
        findViewById<View>(R.id.loader).visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * Unregisters before super so no broadcast reaches a destroyed activity.
     */
    override fun onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver)
        super.onDestroy()
    }

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent) {
            // Only productId is checked; referralCode is safe to read because onCreate sets both
            // together.
            if (intent.action == "premium_purchase_success" && ::productId.isInitialized) {
                 // A new ProgressDialog is built from the broadcast's context on each success
                 // broadcast.
                 validatePromoCode(referralCode, lat, lon, true, providerCodePurchase, false, true, this@CodeRedeemedActivity, ProgressDialog(context));
            }
        }
    }

    companion object {
        private const val PRODUCT_ID = "PRODUCT_ID"
        private const val REFERRAL_CODE = "REFERRAL_CODE"
        private const val LATITUDE = "Latitude"
        private const val LONGITUDE = "Longitude"
        /**
         * Declared var in the companion, so replacing it changes the logger for every instance.
         */
        var cleverTapEventsLogger = CleverTapEventsLogger()

        fun start(context: Context) {
            context.startActivity(Intent(context, CodeRedeemedActivity::class.java))
        }
    }
}
