/*
 * Shows the coaching offer page in a full-screen web view and turns the Get Started tap into
 * payment navigation. start launches the activity with the configured offer address as an extra.
 * createContentFragment builds the offer fragment for that address. onCreate wires up a close
 * button and two view-model streams. The tap goes to the view model, which emits a payment
 * deeplink that this activity hands to the payment URI handler.
 */
package com.tellalio.android.argus.coaching.diabetesCoaching.offer

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProviders
import com.tellalio.android.FullScreenWebViewActivity
import com.tellalio.android.argus.deeplink.DeepLinkUtils
import com.tellalio.android.argus.deeplink.handlers.PaymentWebUriHandler
import com.tellalio.android.argus.fragments.FullScreenWebViewFragment
import com.tellalio.android.argus.main_menu.ArgusIconMap
import com.tellalio.android.argus.utils.AZB
import com.tellalio.android.argus.utils.ContextUtils
import com.tellalio.android.argus.utils.UiUtils
import com.tellalio.android.argus.utils.logOnError
import com.tellalio.android.argus.view.CenteredCustomFontView
import com.cyvoria.glucosebuddyfree.R

class DiabetesCoachingOfferActivity : FullScreenWebViewActivity() {

    override fun getContentView(): Int {
        return com.tellalio.android.argus.R.layout.activity_diabetes_offer_layout
    }

    companion object {
        /**
         * Read once, when the companion is first initialised, so start does not pick up later
         * changes to the configured offer address within the same process.
         */
        private val URL = AZB.getOfferPurchaseScreenUrl()

        fun start(context: Activity) {
            val intent = Intent(context, DiabetesCoachingOfferActivity::class.java)
            intent.putExtra("ADDRESS_KEY", URL)
            ContextUtils.startActivity(context, intent)
        }
    }

    private lateinit var viewModel: DiabetesCoachingOfferViewModel

    override fun createContentFragment(address: Uri?,
                                       finishOnJson: Boolean,
                                       isSharable: Boolean,
                                       headerResourceId: Int,
                                       justXCloseButton: Boolean): FullScreenWebViewFragment {
        // The other flags from the base class are not passed on, and a null address falls back to
        // a fixed learn-more page.
        return if (address != null) {
            DiabetesCoachingOfferFragment.newInstance(address)
        } else {
            DiabetesCoachingOfferFragment.newInstance(Uri.parse("https://www.app-vendor.example/coaching-learn-more"))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        UiUtils.setupFullscreen(this)
        super.onCreate(savedInstanceState)

        setupViewModel()
        setupCloseButton()
    }

    private fun setupCloseButton() {
        val cross = findViewById<CenteredCustomFontView>(R.id.cross)
        cross.text = ArgusIconMap.getInstance()["close"]
        cross.setOnClickListener {
            finish()
        }
    }

    private fun setupViewModel() {
        viewModel = ViewModelProviders.of(this).get(DiabetesCoachingOfferViewModel::class.java)

        // Both subscriptions are tied to the activity's destruction. The deeplink is made absolute
        // before it is handled. If the handler refuses it, the exception thrown inside onNext goes
        // to logOnError and ends this subscription, so later taps no longer navigate.
        disposeOnDestroy(
                viewModel.coachingPaymentActivityNavigation.subscribe({
                    val applySchemeIfRelative = DeepLinkUtils.applySchemeIfRelative(it)
                    if (!PaymentWebUriHandler().handleUri(this, applySchemeIfRelative, null)) {
                        throw RuntimeException("Uri not handled!")
                    }
                }, logOnError)
        )

        disposeOnDestroy(
                viewModel.finishNavigation.subscribe({ finish() }, logOnError)
        )
    }

    /**
     * Only forwards to the view model; navigation then happens through the subscription set up in
     * setupViewModel.
     */
    fun onGetStartedClick(view: View) {
        viewModel.onGetStarted()
    }
}
