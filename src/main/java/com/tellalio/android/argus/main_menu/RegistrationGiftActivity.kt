/*
 * Shows a registration gift popup whose text, image and premium button come from a nested map
 * returned by TrialViewModel. The premium button either starts an in-app purchase through
 * PaymentViewModel or opens PremiumPurchaseActivity, depending on the configured URL. A local
 * "premium_purchase_success" broadcast closes the popup. The receiver is registered in onCreate
 * and removed in onDestroy. onCreate binds the layout first because the setup steps that follow
 * write to the binding and look up its views.
 */
package com.tellalio.android.argus.main_menu

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.View
import android.view.View.OnTouchListener
import android.view.Window
import android.widget.ImageView
import androidx.activity.viewModels
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.databinding.DataBindingUtil
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.tellalio.android.argus.R
import com.tellalio.android.argus.ads.PaymentViewModel
import com.tellalio.android.argus.ads.PaymentViewModelUiSetup
import com.tellalio.android.argus.common.Loadable
import com.tellalio.android.argus.databinding.RegistrationGiftPopupBinding
import com.tellalio.android.argus.premium.PremiumPurchaseActivity
import com.tellalio.android.argus.settings.TermsAndConditionsActivity
import com.tellalio.android.argus.utils.Asserts
import com.tellalio.android.argus.utils.framework.DisposableActivity
import com.tellalio.android.argus.utils.picasso.PicassoImageLoader
import com.tellalio.android.argus.view.XMLTypefaceTextView

/**
 * Implements Loadable so the activity can hand itself to PaymentViewModelUiSetup, which receives
 * it three times.
 */
class RegistrationGiftActivity : DisposableActivity(), Loadable {
    private lateinit var binding: RegistrationGiftPopupBinding
    /**
     * Closes the popup on a successful premium purchase wherever it started; the action check
     * repeats what the IntentFilter already limits.
     */
    private val receiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.action == "premium_purchase_success") {
                finish()
            }
        }
    }
    /**
     * Both view models are scoped to this activity by viewModels(), so they survive configuration
     * changes.
     */
    private val viewModel: TrialViewModel by viewModels()
    private val paymentViewModel: PaymentViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        // Must come before setUpViewModel assigns binding.viewModel and before
        // initRegistrationGift calls findViewById.
        binding = DataBindingUtil.setContentView(this, R.layout.registration_gift_popup)
        LocalBroadcastManager.getInstance(this).registerReceiver(
            receiver,
            IntentFilter("premium_purchase_success")
        )
        setUpViewModel()
        setUpPaymentViewModel()
        initRegistrationGift()

    }

    override fun onDestroy() {
        // Pairs with the registration in onCreate so the broadcast manager stops holding a
        // reference to this finished activity.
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

    private fun initRegistrationGift() {
        // The data is expected to hold an "ihr-gift" map with "title", "subtitle", "imageUrl", a
        // "thanks-btn" map with "text" and a "premium-btn" map with "url" and "text". If that key
        // is absent or the result is null, the views keep their layout defaults, but the click
        // listeners below are still attached.
        val registrationGiftData = viewModel.fetchRegistrationGiftData()
        if (registrationGiftData?.containsKey("ihr-gift") == true) {
            val ihrGift =
                registrationGiftData.get("ihr-gift") as HashMap<String, Any>
            val premiumBtnText = ihrGift.get("premium-btn") as HashMap<String, Any>
            loadGiftImageAndTitle(ihrGift)
            setUnlimitedButton(premiumBtnText)
        }
        findViewById<XMLTypefaceTextView>(R.id.termsAndService).setOnClickListener {
            TermsAndConditionsActivity.start(this)
        }
        findViewById<XMLTypefaceTextView>(R.id.cancel_anytime).setOnClickListener {
            finish()
        }
        // Any touch on the popup background closes it
        findViewById<ConstraintLayout>(R.id.mainLayout).setOnTouchListener(OnTouchListener { _, _ ->
            finish()
            return@OnTouchListener true
        })
    }

    private fun loadGiftImageAndTitle(ihrGift: HashMap<String, Any>) {
        // A missing key gives the literal text "null", because toString is called on a nullable
        // value.
        val title = ihrGift.get("title").toString()
        val subTitle = ihrGift.get("subtitle").toString()
        val imageUrl = ihrGift.get("imageUrl").toString()
        findViewById<XMLTypefaceTextView>(R.id.thanksMsg).text = title
        findViewById<XMLTypefaceTextView>(R.id.measurementGift).text = subTitle
        val thanksBtn = ihrGift.get("thanks-btn") as HashMap<String, Any>
        findViewById<XMLTypefaceTextView>(R.id.startMeasurements).text =
            thanksBtn.get("text").toString()
        // The gift box drawable stays visible until the remote image finishes loading.
        PicassoImageLoader.getInstance().load(imageUrl).placeholder(R.drawable.ihr_gift_box)
            .into(findViewById<View>(R.id.giftImage) as ImageView)
    }

    private fun setUnlimitedButton(premiumBtnText: HashMap<String, Any>) {
        val upgradeUrl = premiumBtnText.get("url").toString()
        val textBtn = premiumBtnText.get("text").toString()
        findViewById<XMLTypefaceTextView>(R.id.getUnlimited).text = textBtn

        findViewById<XMLTypefaceTextView>(R.id.getUnlimited).setOnClickListener {
            // For example, "/asset/purchase?productIdentifier=abc" splits into
            // ["/asset/purchase?productIdentifier", "abc"], so "abc" is the product passed to
            // purchaseProduct. This branch leaves the popup open, and the receiver closes it when
            // the success broadcast arrives.
            if (upgradeUrl.startsWith("/asset/purchase?productIdentifier")) {
                // The product id is the value after '=' in the purchase URL
                val url: Array<String> = upgradeUrl.split("=").toTypedArray()
                if (url[1] != null) {
                    paymentViewModel.purchaseProduct(
                        url[1],
                        "123",
                        this
                    )
                }
            } else {
                // Any other URL, including the text "null", opens the general premium screen and
                // closes this popup right away.
                PremiumPurchaseActivity.start(this)
                finish()
            }
        }

    }

    /**
     * Implements the Loadable hook by showing or hiding the loader view.
     */
    override fun setLoadingVisible(visible: Boolean) {
        val progressBar = findViewById<View>(R.id.loader)
        progressBar.visibility = if (visible) View.VISIBLE else View.GONE
    }

    companion object {
        @JvmStatic
        fun start(context: Context) {
            // Opens the popup from any Context.
            Asserts.assertNotNull("context", context)
            val intent = Intent(context, RegistrationGiftActivity::class.java)
            context.startActivity(intent)
        }
    }
}
