/*
 * Shows a popup whose texts, trial button, three feature rows and footer come from two LiveData
 * streams on one view model. A second view model handles the purchase that the button starts. The
 * screen closes when the cross icon is tapped or when a local "premium_purchase_success" broadcast
 * arrives. The receiver is registered in onCreate and unregistered in onDestroy.
 */
package com.tellalio.android.argus.onboarding

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.os.Bundle
import android.view.View
import androidx.activity.viewModels
import androidx.databinding.DataBindingUtil
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.tellalio.android.argus.R
import com.tellalio.android.argus.ads.PaymentViewModelUiSetup
import com.tellalio.android.argus.common.Loadable
import com.tellalio.android.argus.databinding.ActivityGbTrialLayoutBinding
import com.tellalio.android.argus.main_menu.ArgusIconMap
import com.tellalio.android.argus.settings.TermsAndConditionsActivity
import com.tellalio.android.argus.utils.UiUtils
import com.tellalio.android.argus.utils.framework.DisposableActivity
import com.tellalio.android.argus.view.CenteredCustomFontView
import kotlinx.android.synthetic.main.activity_gb_trial_layout.*

class CancelPopupActivity : DisposableActivity(), Loadable {

    companion object {
        /**
         * setFeatures fills the three fixed rows only when the features list has exactly this many
         * entries.
         */
        private const val FEATURES_COUNT = 3

        fun start(context: Context) {
            // FLAG_ACTIVITY_NEW_TASK lets callers pass a context that is not an Activity.
            context.startActivity(
                Intent(
                    context,
                    CancelPopupActivity::class.java
                ).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            )
        }
    }

    private val viewModel by viewModels<GBOnBoardingViewModel>()
    private val paymentViewModel by viewModels<GBOnBoardingPaymentViewModel>()
    private lateinit var binding: ActivityGbTrialLayoutBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The binding must exist before setUpViewModel assigns its viewModel.
        binding = DataBindingUtil.setContentView(this, R.layout.activity_gb_trial_layout)
        setUpViewModel()
        setUpPaymentViewModel()
        // Once registered, a success broadcast at any point before onDestroy finishes this screen.
        LocalBroadcastManager.getInstance(this).
            registerReceiver(receiver, IntentFilter("premium_purchase_success"))
        // Each emission rewrites the header and bottom texts and rebinds the trial button to the
        // new purchase data.
        viewModel.trialCancelPopupData.observe(this) { popUpData ->
            headerText.text = popUpData.headerTitle
            fitnessBuddyPremiumText.text = popUpData.headerSubtitle
            featureTitle.text = popUpData.featureTitle
            trialText.text = popUpData.bottomTitle
            premiumText.text = popUpData.bottomSubtitle
            setClaimTrial(popUpData.purchaseData)
        }
        // The same map feeds the feature rows and the footer. A missing key or a value of the
        // wrong type makes the casts in those methods throw.
        viewModel.cancelledData.observe(this) { popUpData ->
            setFeatures(popUpData)
            setFooterButton(popUpData)
        }
        setUpCheckMarks()
        initCloseIcon()
        // The pale colour is applied once here, independent of the server data.
        UiUtils.changeDrawableBackground(nextBtnView, this, R.color.pale_color)
    }

    override fun onDestroy() {
        // Unregistering here pairs with the registration in onCreate.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver)
        super.onDestroy()
    }

    private fun setUpPaymentViewModel() {
        PaymentViewModelUiSetup(paymentViewModel, this, this, this).setup()
    }

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent) {
            // Only this action finishes the activity; any other intent is ignored.
            if (intent.action == "premium_purchase_success") {
                finish()
            }
        }
    }

    private fun setUpViewModel() {
        binding.viewModel = viewModel
        viewModel.init()
    }

    private fun initCloseIcon() {
        findViewById<CenteredCustomFontView>(com.cyvoria.glucosebuddyfree.R.id.cross).apply {
            // The cross shows the close glyph, and tapping it finishes the screen without starting
            // a purchase.
            text = ArgusIconMap.getInstance().get("close")
        }.setOnClickListener { finish() }
    }

    private fun setUpCheckMarks() {
        // All three rows share one glyph; their colour is set later in setFeatures.
        val icon = ArgusIconMap.getInstance().get("argus-checkmark")
        premiumIcon.text = icon
        trialIcon.text = icon
        cancelIcon.text = icon
    }

    private fun setFooterButton(popUpData: HashMap<String, Any>) {
        // The footer must be a map holding a "footer-subtitle" string.
        val footer = popUpData["footer"] as HashMap<*, *>
        val footerText = footer["footer-subtitle"] as String
        termsAndService.text = footerText
        termsAndService.setOnClickListener {
            TermsAndConditionsActivity.start(this)
        }

    }

    private fun setClaimTrial(purchaseBtn: HashMap<String, Any>) {
        val buttonTitle = purchaseBtn["button-title"] as String
        val buttonUrl = purchaseBtn["button-url"] as String
        claimTrail.text = buttonTitle
        // The click listener captures this emission's URL, so a later emission replaces the
        // target.
        nextBtnView.setOnClickListener {
            paymentViewModel.nextButtonClick(buttonUrl, this)
        }
    }

    private fun setFeatures(popUpData: HashMap<String, Any>) {
        val premiumFeatures = popUpData["features"] as ArrayList<*>?
        var iconColor = popUpData["feature-icon-color"] as String
        // A value such as "4CAF50" becomes "#4CAF50", while "#4CAF50" stays unchanged.
        // Color.parseColor throws on a string it cannot parse.
        if (!iconColor.contains("#")) {
            iconColor = "#$iconColor"
        }
        // The !! throws if "features" is absent. Any size other than three leaves the rows as they
        // are.
        if (premiumFeatures!!.size == FEATURES_COUNT) {
            // Entries map in order to the premium, trial and cancel rows.
            val features1 = premiumFeatures[0] as HashMap<*, *>
            val features2 = premiumFeatures[1] as HashMap<*, *>
            val features3 = premiumFeatures[2] as HashMap<*, *>
            val premiumFeatureText = features1["title"] as String
            val freeTitle = features2["title"] as String
            val cancelTrialTitle = features3["title"] as String
            premiumIcon.setTextColor(Color.parseColor(iconColor))
            all_premium_features.text = premiumFeatureText
            trialIcon.setTextColor(Color.parseColor(iconColor))
            free_trial.text = freeTitle
            cancelIcon.setTextColor(Color.parseColor(iconColor))
            cancel_at_anytime.text = cancelTrialTitle
        }
    }

    override fun setLoadingVisible(visible: Boolean) {
        // GONE also removes the loader from the layout, not just from view.
        loader.visibility = if (visible) View.VISIBLE else View.GONE
    }
}
