/*
 * Shows a popup that offers a trial purchase. It binds TrialViewModel to the layout, connects
 * PaymentViewModel through PaymentViewModelUiSetup, and closes itself when the local broadcast
 * "premium_purchase_success" arrives. Its texts come from a nested map returned by the view model,
 * read key by key into the feature rows, the title and footer, and the claim button. The claim
 * button either buys a product whose id is taken from its URL or opens PremiumPurchaseActivity. It
 * also implements Loadable by showing or hiding the loader view.
 */
package com.tellalio.android.argus.main_menu

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.Window

import androidx.activity.viewModels
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.databinding.DataBindingUtil
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.tellalio.android.argus.R
import com.tellalio.android.argus.ads.PaymentViewModel
import com.tellalio.android.argus.ads.PaymentViewModelUiSetup
import com.tellalio.android.argus.common.Loadable
import com.tellalio.android.argus.databinding.ActivityLastChanceTrialPopupBinding
import com.tellalio.android.argus.premium.PremiumPurchaseActivity
import com.tellalio.android.argus.settings.TermsAndConditionsActivity
import com.tellalio.android.argus.utils.Asserts
import com.tellalio.android.argus.utils.framework.DisposableActivity
import com.tellalio.android.argus.view.CenteredCustomFontView
import com.tellalio.android.argus.view.XMLTypefaceTextView

/**
 * [Last chance dialog trial]
 */
class LastChanceTrialActivity : DisposableActivity(), Loadable {

    companion object {
        /**
         * The feature rows are filled only when the list has exactly this many entries, because
         * indices 0, 1 and 2 map to three fixed rows in the layout.
         */
        private const val FEATURES_COUNT = 3

        /**
         * Statically start this activity
         *
         * @param context caller context
         */
        @JvmStatic
        fun start(context: Context, vararg intentFlags: Int?) {
            Asserts.assertNotNull("context", context)
            val intent = Intent(context, LastChanceTrialActivity::class.java)
            // Every flag is unwrapped with !!, so a null element in the vararg throws
            // NullPointerException before the activity is started.
            intentFlags.forEach {
                intent.addFlags(it!!)
            }
            context.startActivity(intent)
        }
    }

    private lateinit var binding: ActivityLastChanceTrialPopupBinding

    /**
     * Registered in onCreate and unregistered in onDestroy, so it finishes the popup on a
     * successful purchase for the whole life of the activity.
     */
    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent) {
            if (intent.action == "premium_purchase_success") {
                finish()
            }
        }

    }

    /**
     * Both view models are created lazily and scoped to this activity, so they survive
     * configuration changes.
     */
    private val viewModel by viewModels<TrialViewModel>()
    private val paymentViewModel by viewModels<PaymentViewModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // requestWindowFeature must be called before any content is set, which is why it comes
        // before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_last_chance_trial_popup)
        setUpViewModel()
        setUpPaymentViewModel()
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, IntentFilter(
                "premium_purchase_success")
        )

    }

    override fun onDestroy() {
        // Unregistering here pairs with the registration in onCreate. Without it, the manager
        // would keep a reference to the receiver, and through it the finished activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver)
        super.onDestroy()
    }

    private fun setUpViewModel() {
        // Registers the view model for this activity's lifecycle events before the layout reads it
        // through data binding.
        lifecycle.addObserver(viewModel)
        binding.viewModel = viewModel
    }

    @Suppress("DEPRECATION")
    private fun setUpPaymentViewModel() {
        PaymentViewModelUiSetup(paymentViewModel, this, this, this).setup()
    }

    /**
     * Initialize using dictionary data from service
     */
    @Suppress("UNCHECKED_CAST")
    private fun initLastChanceTrialData() {
        // If the data is null, the texts stay as the layout defines them, but the icons and click
        // listeners below are still set. A missing "purchase-btn" entry makes the cast throw.
        val lastChanceTrialData = viewModel.fetchLastChanceTrialData()
        lastChanceTrialData?.let {
            val purchaseBtn = lastChanceTrialData["purchase-btn"] as HashMap<String, Any?>
            setLastChanceFeatures(lastChanceTrialData)
            setFooterButton(lastChanceTrialData)
            setClaimTrial(purchaseBtn)
        }
        // Icon glyphs are looked up by name in the shared ArgusIconMap.
        findViewById<CenteredCustomFontView>(R.id.premiumIcon).text = ArgusIconMap.getInstance()["premium"]
        findViewById<CenteredCustomFontView>(R.id.trialIcon).text = ArgusIconMap.getInstance()["gift"]
        findViewById<CenteredCustomFontView>(R.id.cancelIcon).text = ArgusIconMap.getInstance()["web-deselect-cover-photo"]

        findViewById<XMLTypefaceTextView>(R.id.termsAndService).setOnClickListener {
            TermsAndConditionsActivity.start(this)
        }

        // Any touch on the main layout closes the popup, and returning true consumes the event.
        findViewById<ConstraintLayout>(R.id.mainLayout).setOnTouchListener { _, _ ->
            finish()
            true
        }
    }

    @Suppress("UNCHECKED_CAST")
    private fun setLastChanceFeatures(lastChanceTrialData: HashMap<String, Any>) {
        // The cast allows null, but the !! below throws if "features" is missing.
        val features = (lastChanceTrialData["features"]) as ArrayList<HashMap<String, Any>>?
        var featureStyleColor = lastChanceTrialData["bullet-icon-color"] as String
        // A colour given without "#" gets one added, so "FF8800" becomes "#FF8800".
        // Color.parseColor throws IllegalArgumentException on text it cannot parse.
        if (!featureStyleColor.contains("#")) {
            featureStyleColor = "#$featureStyleColor"
        }
        // Any other number of features leaves all three rows untouched.
        if (features!!.size == FEATURES_COUNT) {
            val allPremium = features[0]["title"] as String
            findViewById<CenteredCustomFontView>(
                    R.id.premiumIcon).setTextColor(Color.parseColor(featureStyleColor))
            findViewById<XMLTypefaceTextView>(R.id.all_premium_features).text = allPremium
            val freeTrial = features[1]["title"] as String
            findViewById<CenteredCustomFontView>(R.id.trialIcon).setTextColor(Color.parseColor(featureStyleColor))
            findViewById<XMLTypefaceTextView>(R.id.free_trial).text = freeTrial
            val cancelAnyTime = features[2]["title"] as String
            findViewById<CenteredCustomFontView>(R.id.cancelIcon).setTextColor(Color.parseColor(featureStyleColor))
            findViewById<XMLTypefaceTextView>(R.id.cancel_at_anytime).text = cancelAnyTime
        }
    }

    @Suppress("UNCHECKED_CAST")
    private fun setFooterButton(lastChanceTrialData: HashMap<String, Any>) {
        // Every key read here must hold a String, and "footer" must hold a map, otherwise the cast
        // throws.
        val title = lastChanceTrialData["title"] as String
        findViewById<XMLTypefaceTextView>(R.id.lastChanceTrial).text = title
        val subTitle = lastChanceTrialData["sub-title"] as String
        val footer = lastChanceTrialData["footer"] as HashMap<String, Any?>
        val footerSubtitle = footer["footer-subtitle"] as String
        // The footer subtitle goes into termsAndService, which also opens the terms screen when
        // tapped.
        findViewById<XMLTypefaceTextView>(R.id.termsAndService).text = footerSubtitle
        findViewById<XMLTypefaceTextView>(R.id.renewText).text = subTitle
    }

    private fun setClaimTrial(purchaseBtn: HashMap<String, Any?>) {
        val claimTrial = purchaseBtn["button-title"] as String
        val buttonUrl = purchaseBtn["button-url"] as String
        findViewById<XMLTypefaceTextView>(R.id.claimTrail).text = claimTrial
        // For "//asset/purchase?productIdentifier=abc", the split gives
        // ["//asset/purchase?productIdentifier", "abc"], and element 1 is the product id. Without
        // "=", getOrNull(1) is null and the tap does nothing. An id that itself contains "=" is
        // cut at that sign.
        val split = buttonUrl.split("=")
        findViewById<XMLTypefaceTextView>(R.id.claimTrail).setOnClickListener {
            if (buttonUrl.startsWith("//asset/purchase?productIdentifier")) {
                split.getOrNull(1)?.let {
                    paymentViewModel.purchaseProduct(it, "123", this@LastChanceTrialActivity)
                }
            } else {
                // Any other URL opens the full purchase screen and closes this popup.
                PremiumPurchaseActivity.start(this)
                finish()
            }
        }
    }

    override fun setLoadingVisible(visible: Boolean) {
        val loading = findViewById<View>(R.id.loader)
        // GONE also removes the loader from the layout, not just from view.
        loading.visibility = if (visible) View.VISIBLE else View.GONE
    }

}
