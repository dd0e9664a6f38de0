/*
 * Shows a premium trial popup. Its texts and purchase button come from a features map supplied by
 * TrialViewModel, with fixed week-based texts when that map is null. The purchase button either
 * starts an in-app purchase through PaymentViewModel or opens PremiumPurchaseActivity. A local
 * broadcast receiver, registered from onCreate until onDestroy, closes the popup when a premium
 * purchase succeeds. setLoadingVisible implements Loadable by showing or hiding the loader view.
 */
package com.tellalio.android.argus.main_menu

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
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
import com.tellalio.android.argus.databinding.PremiumTrialPopupBinding
import com.tellalio.android.argus.premium.PremiumPurchaseActivity
import com.tellalio.android.argus.settings.TermsAndConditionsActivity
import com.tellalio.android.argus.utils.Asserts
import com.tellalio.android.argus.utils.framework.DisposableActivity
import com.tellalio.android.argus.view.XMLTypefaceTextView

class PremiumTrialActivity : DisposableActivity(), Loadable {
    private val viewModel: TrialViewModel by viewModels()
    private val paymentViewModel: PaymentViewModel by viewModels()

    private lateinit var binding: PremiumTrialPopupBinding
    /**
     * Closes the popup on the premium_purchase_success action. The filter registered in onCreate
     * already limits deliveries to that action, so this check is a second guard.
     */
    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent) {
            if (intent.action == "premium_purchase_success") {
                finish()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before setContentView, which the data binding call below performs.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        binding = DataBindingUtil.setContentView(this, R.layout.premium_trial_popup)

        setUpViewModel()
        setUpPaymentViewModel()
        initPremiumTrialFeatures()

        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, IntentFilter(
            "premium_purchase_success"
        ))
    }

    override fun onDestroy() {
        // Unregistered here to match the registration in onCreate, so the receiver does not stay
        // registered after the activity is destroyed.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver)
        super.onDestroy()
    }
    private fun setUpViewModel() {
        lifecycle.addObserver(viewModel)
        binding.viewModel = viewModel
    }

    private fun setUpPaymentViewModel() {
        PaymentViewModelUiSetup(paymentViewModel, this, this, this).setup()
    }

    private fun initPremiumTrialFeatures(){
        val premiumTrialFeatures: HashMap<String,Any>? = viewModel.fetchPremiumTrialFeatures()
        // Without a features map, both texts fall back to a week unit and the OK button keeps
        // whatever the layout defines, with no click handler set here.
        if(premiumTrialFeatures == null){
            val trialTextView = findViewById<XMLTypefaceTextView>(R.id.week_free_trial)
            val premiumFeaturesTextView = findViewById<XMLTypefaceTextView>(R.id.all_premium_features)
            val unit = "week"
            trialTextView.text = getString(R.string.free_trial,unit)
            premiumFeaturesTextView.text = getString(R.string.premium_features,unit)
        }
        if(premiumTrialFeatures!=null){
            setTrialPremiumText(premiumTrialFeatures)
            setOkButton(premiumTrialFeatures)
        }

        findViewById<XMLTypefaceTextView>(R.id.all_premium_features).setOnClickListener {
            PremiumPurchaseActivity.start(this)
        }

        findViewById<XMLTypefaceTextView>(R.id.termsAndService).setOnClickListener {
            TermsAndConditionsActivity.start(this)
        }

        // Any touch on the background layout, of any action, closes the popup and is consumed.
        findViewById<ConstraintLayout>(R.id.mainLayout).setOnTouchListener { _, _ ->
            finish()
            true
        }
    }

    private fun setTrialPremiumText(premiumTrialFeatures: HashMap<String,Any>){
        // Expects both product and product's discount to be maps; a missing or differently typed
        // entry makes these casts throw. The trial text uses the discount's period unit, and the
        // features text uses the product's period unit.
        val product = premiumTrialFeatures["product"] as HashMap<String,Any>
        val discount = product["discount"] as HashMap<String,Any>

        val trialTextView = findViewById<XMLTypefaceTextView>(R.id.week_free_trial)
        trialTextView.text = getString(R.string.free_trial,discount["period-unit"])

        val premiumFeaturesTextView = findViewById<XMLTypefaceTextView>(R.id.all_premium_features)
        premiumFeaturesTextView.text = getString(R.string.premium_features,product["period-unit"])

        val termsTextView = findViewById<XMLTypefaceTextView>(R.id.terms)
        termsTextView.text = premiumTrialFeatures["terms"].toString()
    }

    private fun setOkButton(premiumTrialFeatures: HashMap<String,Any>){
        // purchase-btn must be a map holding text and url entries; toString is applied to each
        // value.
        val button = premiumTrialFeatures["purchase-btn"] as HashMap<String,Any>
        val buttonText = findViewById<XMLTypefaceTextView>(R.id.okButton)
        buttonText.text = button["text"].toString()
        val buttonUrl = button["url"].toString()
        // Splitting on = takes the product identifier from the URL. For example,
        // /asset/purchase?productIdentifier=abc gives abc as unit[1].
        val unit = buttonUrl.split("=")
        findViewById<XMLTypefaceTextView>(R.id.okButton).setOnClickListener {
            // Only URLs with this prefix start a purchase in place, and the popup stays open until
            // the receiver sees a success broadcast. Any other URL opens the full purchase screen
            // and closes the popup.
            if(buttonUrl.startsWith("/asset/purchase?productIdentifier")){
                paymentViewModel.purchaseProduct(unit[1],"123",this) //GET PRODUCT ID
            }else{
                PremiumPurchaseActivity.start(this)
                finish()
            }
        }
    }

    override fun setLoadingVisible(visible: Boolean) {
        val loader = findViewById<View>(R.id.loader)
        loader.visibility = if (visible) View.VISIBLE else View.GONE
    }

    companion object {
        @JvmStatic
        fun start(context: Context, options: Bundle?) {
            // Adds a fixed set of clear-task, clear-top and single-top flags, then passes the
            // options bundle to startActivity.
            with(Intent(context, PremiumTrialActivity::class.java)) {
                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
                context.startActivity(this, options)
            }
        }

        @JvmStatic
        fun start(context: Context, vararg intentFlags: Int?) {
            Asserts.assertNotNull("context", context)

            with(Intent(context, PremiumTrialActivity::class.java)) {
                // Each given flag is added in turn, so none at all starts the activity with
                // default flags. A null entry makes the !! throw before the activity starts.
                intentFlags.forEach { addFlags(it!!) }
                context.startActivity(this)
            }
        }
    }
}
