/*
 * Shows a time-limited membership offer with a countdown, then sends the user on to other screens
 * depending on whether they buy, dismiss the offer or let the countdown run out. onCreate sets up
 * the layout, both view models and the local broadcast receiver, fills the offer texts from
 * memberOfferData and sets the tap handlers. A Handler drives the countdown: showAnimations draws
 * one value and reposts itself with one less, keeping the latest Runnable in updatedRunnable so
 * that cancelAnimation and onDestroy can remove it. A "premium_purchase_success" broadcast sets
 * purchaseComplete, which stops further ticks, and shows a confirmation dialog. When the countdown
 * reaches zero, the questionnaire opens and this screen finishes.
 */
package com.tellalio.android.argus.onboarding

import android.app.AlertDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Paint
import android.graphics.PorterDuff
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.ImageView
import androidx.activity.viewModels
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.tellalio.android.argus.R
import com.tellalio.android.argus.ads.PaymentViewModel
import com.tellalio.android.argus.ads.PaymentViewModelUiSetup
import com.tellalio.android.argus.common.Loadable
import com.tellalio.android.argus.databinding.ActivityNewMemberOfferBinding
import com.tellalio.android.argus.events.CleverTapEventsLogger
import com.tellalio.android.argus.premium.PremiumPurchaseActivity
import com.tellalio.android.argus.utils.AppContextProvider
import com.tellalio.android.argus.utils.Asserts
import com.tellalio.android.argus.utils.framework.DisposableActivity
import com.tellalio.android.argus.view.XMLTypefaceTextView

class NewMemberOfferActivity : DisposableActivity(), Loadable {

    private lateinit var binding: ActivityNewMemberOfferBinding

    /** Boolean To check purchase is complete*/
    var purchaseComplete = false

    private val viewModel: GBOnBoardingViewModel by viewModels()
    private val paymentViewModel: GBOnBoardingPaymentViewModel  by viewModels()

    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that creates
     * the activity. Every countdown tick runs on that thread and updates views there.
     */
    var updatedHandler = Handler()
    lateinit var updatedRunnable: Runnable

    /**
     * These are the starting counter texts, shown only until the first tick. After that,
     * showAnimations always shows "00" for minutes and hours.
     */
    var counterValueHour = "00"
    var counterValueSeconds = "00"
    var counterValueMinute = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_new_member_offer)
        setUpViewModel()
        CleverTapEventsLogger().logEvent("AZB new_member_offer")
        initPaymentViewModel()
        LocalBroadcastManager.getInstance(this)
                .registerReceiver(receiver, IntentFilter("premium_purchase_success"))
        // The strike-through bit is ORed into the existing paint flags, so any flags already set
        // stay in place.
        findViewById<XMLTypefaceTextView>(R.id.strikedText)
            .setPaintFlags(findViewById<XMLTypefaceTextView>(R.id.strikedText).paintFlags or Paint.STRIKE_THRU_TEXT_FLAG)
        setUpStars()
        // Runs for each emitted offer. It copies the offer's texts into the views and binds a
        // bottom-layout tap to buying that offer's productId.
        viewModel.memberOfferData.observe(this, Observer {
            findViewById<XMLTypefaceTextView>(R.id.headerTitle).text = it.headerTitle
            var productId = it.productId
            findViewById<XMLTypefaceTextView>(R.id.strikedText).text = it.strikeText
            findViewById<XMLTypefaceTextView>(R.id.amountText).text = it.amountText
            findViewById<XMLTypefaceTextView>(R.id.bottomSubText).text = it.bottomSubTitle
            findViewById<XMLTypefaceTextView>(R.id.countDownTitle).text = it.countdownTitle
            findViewById<ConstraintLayout>(R.id.bottomlayout).setOnClickListener {
                paymentViewModel.purchaseProduct(productId,"123",this)
            }
        })
        findViewById<XMLTypefaceTextView>(R.id.counterSeconds).text = counterValueSeconds
        findViewById<XMLTypefaceTextView>(R.id.counterMinute).text = "$counterValueMinute"
        findViewById<XMLTypefaceTextView>(R.id.counterHour).text = counterValueHour
        // Posted on updatedHandler, so cancelAnimation and onDestroy also remove this first
        // delayed call.
        updatedRunnable = Runnable { showAnimations(59) }
        updatedHandler.postDelayed(updatedRunnable, 1200)
        findViewById<ConstraintLayout>(R.id.bottomlayout).setOnClickListener {
            CancelPopupActivity.start(this)
            finish()
        }
        // Removes the pending tick before finishing, so the countdown cannot run its own
        // questionnaire navigation while the activity closes.
        findViewById<XMLTypefaceTextView>(R.id.notNow).setOnClickListener {
            cancelAnimation()
            GBOnboardingsQuestionnaireActivity.start(this)
            CancelPopupActivity.start(AppContextProvider.getContext())
            finish()
        }
    }

    /**
     * Function to Set Color to Stars icon
     */
    private fun setUpStars() {
        val yellowColor = ContextCompat.getColor(this, R.color.yellow_color)
        findViewById<ImageView>(R.id.star1).setColorFilter(yellowColor, PorterDuff.Mode.SRC_ATOP);
        findViewById<ImageView>(R.id.star2).setColorFilter(yellowColor, PorterDuff.Mode.SRC_ATOP);
        findViewById<ImageView>(R.id.star3).setColorFilter(yellowColor, PorterDuff.Mode.SRC_ATOP);
        findViewById<ImageView>(R.id.star4).setColorFilter(yellowColor, PorterDuff.Mode.SRC_ATOP);
        findViewById<ImageView>(R.id.star5).setColorFilter(yellowColor, PorterDuff.Mode.SRC_ATOP);
    }


    /**
     * Passes this activity as the lifecycle owner, the context and the Loadable, so the payment
     * flow's loading state drives setLoadingVisible.
     */
    private fun initPaymentViewModel() {
        PaymentUiSetup(paymentViewModel, this, this, this).setup()
    }

    /**
     * Only the most recently posted tick is removed. Because each tick posts the next one,
     * removing it stops the whole countdown.
     */
    private fun cancelAnimation() {
        // The runnable is assigned in onCreate, together with the first delayed call.
        if (this::updatedRunnable.isInitialized) {
            updatedHandler.removeCallbacks(updatedRunnable)
        }
    }

    /**
     * Receives local broadcasts from its registration in onCreate until it is unregistered in
     * onDestroy.
     */
    private val receiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.action.equals("premium_purchase_success")) {
                showDialog()
            }else {
                CancelPopupActivity.start(AppContextProvider.getContext())
                finish()
            }
        }
    }

    /**
     * This is used to Show the success message after the purchase call back
     */
    private fun showDialog() {
        // Set before the dialog appears, so the next scheduled tick still draws once but returns
        // without posting another.
        purchaseComplete = true
        val builder = AlertDialog.Builder(this)
        builder.setTitle(R.string.dialog_title)
        builder.setMessage(R.string.dialog_message)
        builder.setCancelable(false)
        // The dialog cannot be cancelled, so this button is the only way out. It starts the
        // questionnaire, then the premium purchase screen, and closes this screen.
        builder.setPositiveButton(R.string.action_ok) { dialogInterface: DialogInterface, i: Int ->
            GBOnboardingsQuestionnaireActivity.start(this)
            PremiumPurchaseActivity.start(this)
            finish()
        }
        // Skips creating the dialog when the activity is already finishing.
        if (!isFinishing) {
            val prompt = builder.create()
            prompt.show()
        }
    }

    /**
     * This is used to count the timer down and to move on to the questionnaire when it reaches zero
     */
    private fun showAnimations(seconds: Int) {

        // Pads single digits to two characters: 5 shows as "05", while 59 shows as "59".
        if (seconds < 10) {
            findViewById<XMLTypefaceTextView>(R.id.counterSeconds).text = "0$seconds"
        } else {
            findViewById<XMLTypefaceTextView>(R.id.counterSeconds).text = seconds.toString()
        }

        findViewById<XMLTypefaceTextView>(R.id.counterMinute).text = "00"
        findViewById<XMLTypefaceTextView>(R.id.counterHour).text = counterValueHour

        var sec = seconds
        // The current value has already been drawn. Only rescheduling stops after a purchase.
        if (purchaseComplete) return
        // Each tick replaces updatedRunnable with the one it posts, so removeCallbacks always
        // targets the tick that is still pending.
        updatedRunnable = Runnable {
            sec--
            showAnimations(sec)
        }

        // With 600 ms per tick, starting from 59 after the 1200 ms first delay, zero is reached
        // after about 1200 + 59 × 600 = 36600 ms.
        updatedHandler.postDelayed(updatedRunnable, 600)

        // The tick for -1 has already been posted at this point. finish leads to onDestroy, which
        // removes it.
        if (sec == 0) {
            GBOnboardingsQuestionnaireActivity.start(this)
            finish()
        }

    }

    /**
     * This is used to set up the viewModel for UI binding
     */
    private fun setUpViewModel() {
        viewModel.init()
        binding.viewModel = viewModel
    }

    /**
     * Pending ticks and the receiver are removed before super, so neither a tick nor a broadcast
     * reaches the destroyed activity.
     */
    override fun onDestroy() {
        if (this::updatedRunnable.isInitialized) {
            updatedHandler.removeCallbacks(updatedRunnable)
        }
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver)
        super.onDestroy()
    }

    /**
     * This is the Loadable hook used by PaymentUiSetup to show or hide the loader view.
     */
    override fun setLoadingVisible(visible: Boolean) {
        findViewById<View>(R.id.loader).visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * This custom class PaymentUiSetup.
     * which performs no navigation after the purchase
     */
    class PaymentUiSetup(
            viewModel: PaymentViewModel,
            lifecycleOwner: LifecycleOwner,
            context: Context,
            loadable: Loadable) : PaymentViewModelUiSetup(viewModel, lifecycleOwner, context, loadable) {

        /**
         * An empty override, so whenever the base setup calls this step, no screen is opened after
         * a purchase.
         */
        override fun setupPostPurchaseActivityNavigation() {
        }
    }

    companion object {


        /**
         * Create and start an intent for the [NewMemberOfferActivity], and [Context.startActivity].
         *
         * @param context      the application context.
         * @param intentFlags  optional flags for extra options to apply to the intent. Example: adding
         * [Intent.FLAG_ACTIVITY_NO_HISTORY]
         */
        @JvmStatic
        fun start(context: Context, vararg intentFlags: Int?) {
            // Each flag is ORed into the intent. A null flag throws when it is force-unwrapped at
            // addFlags.
            Asserts.assertNotNull("context", context)
            val intent = Intent(context, NewMemberOfferActivity::class.java)
            for (flag in intentFlags) {
                intent.addFlags(flag!!)
            }
            context.startActivity(intent)
        }
    }
}
