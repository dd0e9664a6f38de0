/*
 * Shows a recommended onboarding program and lets the user either start it through a payment flow
 * or cancel. onCreate binds the layout, hands the activity to GBOnBoardingViewModel to load the
 * program, wires the payment view model through PaymentUiSetup, and registers a local receiver;
 * the observer then fills the views as program data arrives. Purchase success reaches the activity
 * only as a "premium_purchase_success" local broadcast, which opens PremiumPurchaseActivity. The
 * cancel button and a cancelled activity result both open CancelPopupActivity, and each of these
 * paths then calls finish.
 */
package com.tellalio.android.argus.onboarding

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.activity.viewModels
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.LifecycleOwner
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.tellalio.android.argus.R
import com.tellalio.android.argus.ads.PaymentViewModel
import com.tellalio.android.argus.ads.PaymentViewModelUiSetup
import com.tellalio.android.argus.common.BaseCommonActivity
import com.tellalio.android.argus.common.Loadable
import com.tellalio.android.argus.databinding.ActivityOnboardingStarterkitBinding
import com.tellalio.android.argus.premium.PremiumPurchaseActivity
import com.tellalio.android.argus.utils.AppContextProvider
import com.tellalio.android.argus.utils.TextUtils
import com.tellalio.android.argus.utils.picasso.PicassoImageLoader
import com.tellalio.android.argus.view.XMLTypefaceTextView

class GBStarterKitActivity : BaseCommonActivity(), Loadable {

    private lateinit var binding: ActivityOnboardingStarterkitBinding
    private val viewModel: GBOnBoardingViewModel by viewModels()
    /**
     * Separate view model for the purchase, scoped to this activity through viewModels.
     */
    private val paymentViewModel: GBOnBoardingPaymentViewModel by viewModels()

    companion object {

        @JvmStatic
        fun start(context: Context) {
            val intent = Intent(context, GBStarterKitActivity::class.java)
            context.startActivity(intent)
        }
    }

    /**
     * The filter registered in onCreate carries only the success action; receiving it replaces
     * this screen with the premium membership screen.
     */
    private val receiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent) {
            if (intent.action == "premium_purchase_success") {
                showPremiumMembership()
            } else {
                CancelPopupActivity.start(AppContextProvider.getContext())
                finish()
            }
        }
    }

    private fun showPremiumMembership() {
        PremiumPurchaseActivity.start(this)
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The binding must exist before setUpViewModel, which assigns binding.viewModel.
        binding = DataBindingUtil.setContentView(
            this,
            R.layout.activity_onboarding_starterkit,
        )
        setUpViewModel()
        setUpPaymentViewModel()
        // Registered here and removed in onDestroy, so broadcasts are handled only while the
        // activity exists.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, IntentFilter("premium_purchase_success"))
        // Each emission rebinds all views and replaces the start button's listener, so a tap
        // always uses the btnUrl of the latest program.
        viewModel.recommendedProgramsData.observe(this) { programs ->
            findViewById<XMLTypefaceTextView>(R.id.programName).text = programs.programText
            PicassoImageLoader.loadRoundedImage(programs.imageUrl, findViewById<ImageView>(R.id.headerImage))
            findViewById<XMLTypefaceTextView>(R.id.featureTitle).text = programs.programDescriptiom
            findViewById<RelativeLayout>(R.id.startProgram).setOnClickListener {
                paymentViewModel.nextButtonClick(programs.btnUrl, this)
            }

            // Feature rows are overwritten only when the list has exactly three entries, so null
            // or any other size leaves the layout's own text in place. The exact size also
            // guarantees that indexes 0 to 2 exist in updateFeatureText.
            programs.screenFeatures?.let {
                if(it.isNotEmpty() && it.size == 3){
                    updateFeatureText(it)
                }
            }

        }

        findViewById<XMLTypefaceTextView>(R.id.cancelProgram).setOnClickListener {
            CancelPopupActivity.start(AppContextProvider.getContext())
            finish()
        }
    }

    /**
     * Reuses the shared payment UI wiring, passing context and loadable by name, and empties the
     * post-purchase navigation hook.
     */
    class PaymentUiSetup(
        viewModel: PaymentViewModel,
        lifecycleOwner: LifecycleOwner,
        context: Context,
        loadable: Loadable
    ) : PaymentViewModelUiSetup(viewModel, lifecycleOwner, context = context, loadable = loadable) {
        override fun setupPostPurchaseActivityNavigation() {
            //Do nothing, purchase success is handled by the broadcast receiver
        }
    }

    private fun setUpPaymentViewModel() {
        PaymentUiSetup(
            paymentViewModel, this, this, this
        ).setup()
    }


    /**
     * Unregistering here mirrors the registration in onCreate, so the receiver does not outlive
     * the activity.
     */
    override fun onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver)
        super.onDestroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any cancelled result from a launched activity sends the user to the cancel popup and
        // closes this screen; other result codes are ignored here.
        if (resultCode == Activity.RESULT_CANCELED) {
            CancelPopupActivity.start(this)
            finish()
        }
    }

    private fun setUpViewModel() {
        binding.viewModel = viewModel
        viewModel.onBoardingRecommendedProgramStarterKit(this)
    }


    /**
     * Maps features 0, 1 and 2 to the three rows in order, with newlines turned into spaces, so
     * "Unlimited\nmeasurements" shows as "Unlimited measurements".
     */
    private fun updateFeatureText(features: ArrayList<String> ){
        findViewById<XMLTypefaceTextView>(R.id.unlimitedMeasurements).text = TextUtils.replaceNewlineWithSpace(features[0])
        findViewById<XMLTypefaceTextView>(R.id.heartRateReport).text = TextUtils.replaceNewlineWithSpace(features[1])
        findViewById<XMLTypefaceTextView>(R.id.improve_diet).text =  TextUtils.replaceNewlineWithSpace(features[2])
    }

    /**
     * Called through the Loadable interface, which this activity hands to PaymentUiSetup. GONE
     * also removes the loader from layout instead of only hiding it.
     */
    override fun setLoadingVisible(visible: Boolean) {
        val loader: View = findViewById(R.id.loader)
        loader.visibility = if (visible) View.VISIBLE else View.GONE
    }


}
