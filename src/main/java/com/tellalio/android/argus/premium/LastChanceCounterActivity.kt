/*
 * Shows a last-chance premium offer with a countdown. onCreate reads the title, texts, button
 * product and timer length from AZB data, sizes a tall background image and jumps its scroll view
 * to the bottom; onResume starts the count. Each step of animateTextFromAZB prints the number,
 * scrolls the background up by scrollStep, fades the number in and out over 500 ms each, then
 * calls itself with one less. When the count reaches one, the screen opens AuthenticationActivity
 * and closes, unless redeemClick has set upgradePremium, which halts the chain and hands over to a
 * purchase through PaymentViewModel or PremiumPurchaseActivity.
 */
package com.tellalio.android.argus.premium

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.viewModels
import androidx.core.content.ContextCompat
import com.tellalio.android.argus.R
import com.tellalio.android.argus.ads.PaymentViewModel
import com.tellalio.android.argus.ads.PaymentViewModelUiSetup
import com.tellalio.android.argus.api.model.PremiumStatus
import com.tellalio.android.argus.api.model.UserProfile
import com.tellalio.android.argus.authentication.AuthenticationActivity
import com.tellalio.android.argus.common.ColorUtils
import com.tellalio.android.argus.common.Loadable
import com.tellalio.android.argus.events.CleverTapEventsLogger
import com.tellalio.android.argus.events.FBLogEventsHelper
import com.tellalio.android.argus.main_menu.ArgusIconMap
import com.tellalio.android.argus.main_menu.RegistrationGiftActivity
import com.tellalio.android.argus.utils.AZB
import com.tellalio.android.argus.utils.DeviceUtils
import com.tellalio.android.argus.utils.TextUtils
import com.tellalio.android.argus.utils.UiUtils
import com.tellalio.android.argus.view.CenteredCustomFontView
import com.tellalio.android.argus.view.LockableScrollView
import com.tellalio.android.argus.view.XMLTypefaceTextView
import com.tellalio.android.instantheartrate.activity.BasePremiumActivity
import com.facebook.appevents.AppEventsLogger

/**
 *
 * A LastChanceCounterActivity represents the Last chance Counter Screen
 *
 * Once the countdown time elapsed, it navigates to the Login page
 */
class LastChanceCounterActivity : BasePremiumActivity(), Loadable {

    /**
     * AppEventsLogger helps to log clickable events for facebook to do their analytics
     */
    private var eventsLogger: AppEventsLogger? = null
    /**
     * premiumAnalyticsData will be logged each time the premium button gets clicked
     */
    private var premiumAnalyticsData: HashMap<String, Any>? = null
    /**
     * productId use to store the productId from the AZB data
     */
    private var productId: String? = null
    /**
     * use to store the countdown timer value from AZB
     */
    private var timerCounts = 0
    /**
     * use to store the AZB counter value
     */
    private var azbCounterValue: Int = 0
    /**
     * scrollStep is the background scroll distance per countdown step, based on the scaled image height
     */
    private var scrollStep: Float = 0.toFloat()
    /**
     * upgradePremium holds boolean value based on the click event of premium button
     */
    private var upgradePremium: Boolean = false
    /**
     * fbLogEventsHelper logs the premium analytics data when the premium button is clicked
     */
    private var fbLogEventsHelper: FBLogEventsHelper? = null
    /**
     * cleverTapEventsHelper logs the premium page events to CleverTap
     */
    private var cleverTapEventsHelper: CleverTapEventsLogger? = null

    /**
     * Payment view model scoped to this activity; paymentManagerInit wires it to this screen, and
     * purchaseProduct calls it with the product id parsed from the button url.
     */
    private val paymentViewModel by viewModels<PaymentViewModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        UiUtils.setupFullscreen(this)
        setContentView(R.layout.activity_last_chance_counter)
        eventsLogger = AppEventsLogger.newLogger(this)
        cleverTapEventsHelper = CleverTapEventsLogger()
        fbLogEventsHelper = FBLogEventsHelper(this)
        // Stores the current premium state from the saved user profile in the isPremium field
        // inherited from BasePremiumActivity.
        isPremium = PremiumStatus.isPremium(UserProfile.getPremiumStatus())

        // Must run before setupBackgroundAnimation, because scrollStep divides by the timerCounts
        // value read here.
        getDataFromAZB()
        ColorUtils.setStatusBarColor(
            this, ContextCompat.getColor(this, R.color.orange_color),
            ContextCompat.getColor(this, R.color.orange_color)
        )
        val cross = findViewById<CenteredCustomFontView>(com.cyvoria.glucosebuddyfree.R.id.cross)
        cross.text = ArgusIconMap.getInstance().get("close")
        cross.setOnClickListener { finish() }
        // Tapping the offer row stops the countdown chain and starts the purchase path in
        // redeemClick.
        findViewById<LinearLayout>(R.id.redeemUser).setOnClickListener { redeemClick() }
        paymentManagerInit()
        setupBackgroundAnimation()
        logFacebookEvent()
    }


    // Continues the countdown while more than one step remains
    override fun onResume() {
        super.onResume()
        // With a timer of zero or one from AZB no animation runs, so the screen neither scrolls
        // its background nor navigates by itself.
        if (timerCounts > 1)
            animateTextFromAZB(findViewById<XMLTypefaceTextView>(R.id.counterView), timerCounts)
    }

    /**
     * Shows or hides the loader view
     *
     * @param isLoading true to show the loader, false to hide it
     * @return void
     */
    override fun setLoadingVisible(isLoading: Boolean) {
        val loader = findViewById<View>(R.id.loader)
        loader.visibility = if (isLoading) View.VISIBLE else View.GONE
    }

    private fun paymentManagerInit() {
        // Passes this activity in all three slots of PaymentViewModelUiSetup; it runs once from
        // onCreate, ahead of any tap on the offer row.
        PaymentViewModelUiSetup(
            paymentViewModel,
            this,
            this,
            this
        ).setup()
    }

    private fun logFacebookEvent() {
        // Uses its own logger instance instead of eventsLogger; the event fires once for each
        // onCreate, so also after recreation.
        val logger = AppEventsLogger.newLogger(this)
        logger.logEvent("AA_Countdown Premium Open")
    }

    /**
     * Reads the last chance countdown data from AZB and applies it to the screen
     *
     * @return void
     */
    private fun getDataFromAZB() {
        // Holds the whole AZB response; every key below is optional, and a missing key leaves the
        // layout's own text or the field's default value.
        val azureData: HashMap<String, Any>?
        if ("GB".equals("FB", ignoreCase = true) || "GB".equals("FB+", ignoreCase = true)) {
            azureData = AZB.getLastChanceCounterDownData()
        } else {
            azureData = AZB.getLastChanceCounterData()
        }
        if (azureData != null) {
            if (azureData.containsKey("countdown-last-chance")) {
                // The nested value is expected to be a map with string keys; a null value skips
                // all of the screen text, the button data and the timer.
                val lastChanceDetails =
                    azureData["countdown-last-chance"] as HashMap<String, Any>?
                if (lastChanceDetails != null) {
                    if (lastChanceDetails.containsKey("title")) {
                        findViewById<XMLTypefaceTextView>(R.id.textTitle).setText(
                            lastChanceDetails["title"].toString()
                        )
                    }
                    if (lastChanceDetails.containsKey("description")) {
                        findViewById<XMLTypefaceTextView>(R.id.description).setText(
                            lastChanceDetails["description"].toString()
                        )
                    }
                    if (lastChanceDetails.containsKey("subtitle")) {
                        findViewById<XMLTypefaceTextView>(R.id.subtitle).setText(
                            lastChanceDetails["subtitle"].toString()
                        )
                    }
                    if (lastChanceDetails.containsKey("premium-btn")) {
                        // Unlike the outer block, this cast has no null guard, so the value under
                        // premium-btn must be a map.
                        val premiumButtonDetails =
                            lastChanceDetails["premium-btn"] as HashMap<String, Any>
                        if (premiumButtonDetails.containsKey("text")) {
                            findViewById<XMLTypefaceTextView>(R.id.premiumbtntxt).setText(
                                premiumButtonDetails["text"].toString()
                            )
                        }
                        if (premiumButtonDetails.containsKey("analytics")) {
                            premiumAnalyticsData =
                                premiumButtonDetails["analytics"] as HashMap<String, Any>?
                        }
                        // The product id is the piece after the first equals sign: for a url such
                        // as shop?id=abc the split gives [shop?id, abc] and productId becomes abc.
                        // A url without an equals sign leaves productId null, which sends
                        // redeemClick to PremiumPurchaseActivity.
                        if (premiumButtonDetails.containsKey("url") && premiumButtonDetails["url"]
                                .toString().contains("=")
                        )
                            productId = premiumButtonDetails["url"]
                                .toString().split("=".toRegex())
                                .toTypedArray()[1]
                    }
                    if (lastChanceDetails.containsKey("timer")) {
                        // The value goes through toString and toInt, so non-integer text throws
                        // NumberFormatException; azbCounterValue keeps the starting value while
                        // timerCounts is counted down.
                        timerCounts = (lastChanceDetails["timer"].toString()).toInt()
                        azbCounterValue = timerCounts
                    }
                }
            }
            // The variant is logged whether or not the countdown block was present in the
            // response.
            if (azureData.containsKey("variant")) {
                val bundle = Bundle()
                val logger = AppEventsLogger.newLogger(this@LastChanceCounterActivity)
                bundle.putString("variant", azureData["variant"].toString())
                logger.logEvent("Aazbvariant - last-chance-countdownscreen", bundle)
            }
        }
    }

    /**
     * Scales the countdown background to the device width and scrolls it to the bottom
     *
     * @return void
     */
    private fun setupBackgroundAnimation() {
        val deviceWidth = DeviceUtils.getDeviceWidthPortait()
        val deviceHeight = DeviceUtils.getDeviceHeight()
        // Scales the image height by the same ratio as its width. On a 1080 px wide, 1920 px tall
        // screen the image becomes 1080 / 203 * 1023 ≈ 5442 px tall, and with a timer of 10 each
        // step scrolls about (5442 - 1920) / 10 ≈ 352 px, so the last number brings the background
        // to its top.
        val compressedImageHeight = (deviceWidth / imageWidth) * imageHeight
        scrollStep = (compressedImageHeight - deviceHeight) / timerCounts
        findViewById<ImageView>(R.id.mainView).layoutParams =
            FrameLayout.LayoutParams(deviceWidth.toInt(), compressedImageHeight.toInt())
        findViewById<ImageView>(R.id.mainView).adjustViewBounds = true
        findViewById<ImageView>(R.id.mainView).setImageDrawable(
            ContextCompat.getDrawable(
                this@LastChanceCounterActivity,
                R.drawable.countdown_background
            )
        )
        // Posted so the scroll runs after the view is laid out with the new image height; smooth
        // scrolling is turned off only around fullScroll, so the jump to the bottom is instant.
        Handler().post {
            findViewById<LockableScrollView>(R.id.backgroundScroll).isSmoothScrollingEnabled = false
            findViewById<LockableScrollView>(R.id.backgroundScroll).fullScroll(View.FOCUS_DOWN)
            findViewById<LockableScrollView>(R.id.backgroundScroll).isSmoothScrollingEnabled = true
        }
    }

    /**
     * Text animation display the counter value
     *
     * @param countValueView view showing the counter value
     * @param counterValue countdown timer value
     * @return void
     */
    private fun animateTextFromAZB(countValueView: TextView, counterValue: Int) {
        countValueView.text = "" + counterValue
        // Each call scrolls before animating, so the first number shown already moves the
        // background one step up from the bottom; a negative amount scrolls toward the top.
        findViewById<LockableScrollView>(R.id.backgroundScroll).scrollBy(0, (-scrollStep).toInt())
        val inAnimation = AnimationUtils.loadAnimation(this, R.anim.translate_fadein_animation)
        val outAnimation = AnimationUtils.loadAnimation(this, R.anim.translate_fade_out_animation)
        inAnimation.startOffset = 0
        inAnimation.duration = 500
        // The fade-out is not started here; it is attached only when the fade-in ends, giving
        // about one second per number.
        countValueView.animation = inAnimation
        inAnimation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {

            }

            override fun onAnimationEnd(animation: Animation) {
                outAnimation.duration = 500
                countValueView.animation = outAnimation
            }

            override fun onAnimationRepeat(animation: Animation) {}
        })

        outAnimation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {}
            override fun onAnimationEnd(animation: Animation) {
                // Checked only when a fade-out ends, so after a tap on the offer row the current
                // number finishes its animation and then the chain stops.
                if (!upgradePremium) {
                    // timerCounts holds the number just shown; for a timer of 3 the screen shows
                    // 3, 2, 1, and after the fade-out of 1 it opens AuthenticationActivity and
                    // closes this screen.
                    if (timerCounts != 1) {
                        timerCounts = counterValue - 1
                        animateTextFromAZB(countValueView, timerCounts)
                    } else {
                        AuthenticationActivity.start(this@LastChanceCounterActivity)
                        finish()

                    }

                }
            }

            override fun onAnimationRepeat(animation: Animation) {}
        })
    }

    private fun logCleverTapEvent(eventTitle: String) {
        // Relies on onCreate having assigned cleverTapEventsHelper; the !! throws
        // NullPointerException otherwise.
        cleverTapEventsHelper!!.logPremiumPageEvents(eventTitle, "Last Chance CountDown")
    }

    /**
     * When redeemClick get triggered, log the events and purchase the product or open the premium screen
     *
     * @return void
     */
    private fun redeemClick() {
        // Set first so the running countdown stops after its current animation; nothing in this
        // class sets it back to false.
        upgradePremium = true
        if (premiumAnalyticsData != null) {
            fbLogEventsHelper!!.logEvents(premiumAnalyticsData!!)
        }

        val fbLogEventsMapOne = Bundle()
        fbLogEventsMapOne.putString(KEY_SELECTION_SCREEN, "Last Chance CountDown")
        eventsLogger!!.logEvent(AA_APPLICATION_PREMIUM_SELECT, fbLogEventsMapOne)
        logCleverTapEvent("Premium Page Viewed")

        // Copied into a local val so the null check smart-casts it to a non-null String for
        // purchaseProduct.
        val productId = productId
        if (productId != null) {
            purchaseProduct(productId)
        } else {
            PremiumPurchaseActivity.start(this)
            finish()
        }
    }


    /**
     * Purchases the product through the payment view model,
     * or opens the premium purchase screen when the id is empty
     *
     * @param productId product id to purchase
     *
     * @return void
     *
     */
    private fun purchaseProduct(productId: String) {
        // An empty id, as a url ending in an equals sign yields, falls back to the premium
        // purchase screen just like a missing id.
        if (!TextUtils.isEmpty(productId)) {
            paymentViewModel.purchaseProduct(productId, null, this)
        } else {

            PremiumPurchaseActivity.start(this)

            finish()
        }
    }


    /**
     * Opens the registration gift screen unless the profile belongs to a new user, then closes the activity.
     *
     * @param profile       User's profile
     * @param e                throwable instance.
     * @return void
     */
    private fun handleUserProfile(activity: LastChanceCounterActivity, profile: UserProfile?, e: Throwable?) {
        // profile must not be null, or the !! throws; checkNewUser receives the class's limit date
        // together with its day-month-year pattern.
        if (!UserProfile.checkNewUser(profile!!, LastChanceCounterActivity.LIMIT_MEASUREMENT_DATE, LastChanceCounterActivity.DATE_FORMAT)) {
            RegistrationGiftActivity.start(activity)
        }
        // The activity is closed in both cases, after the gift screen has been started when that
        // branch runs.
        activity.finish()
    }

    companion object {
        /**
         * Intent extra key under which the start overloads pass the premium flag.
         */
        private val IS_PREMIUM = "isPremium"
        /**
         * Used together with imageHeight only as the width-to-height ratio when scaling the
         * background in setupBackgroundAnimation.
         */
        private val imageWidth = 203f
        private val imageHeight = 1023f
        private val LIMIT_MEASUREMENT_DATE = "04-04-2020"
        private val DATE_FORMAT = "dd-MM-yyyy"
        private val AA_APPLICATION_PREMIUM_SELECT =
            "AA_Application Premium Select"
        private val KEY_SELECTION_SCREEN = "Selection Screen"

        fun start(context: Context) {
            start(context, createStartingIntent(context))
        }

        fun start(context: Context, isPremium: Boolean) {
            val intent = createStartingIntent(context)
            intent.putExtra(IS_PREMIUM, isPremium)
            start(context, intent)
        }

        /**
         * Adds FLAG_ACTIVITY_NEW_TASK, which Android needs when the caller's context is not an
         * activity.
         */
        fun startNewTask(context: Context, isPremium: Boolean) {
            val intent = createStartingIntent(context)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.putExtra(IS_PREMIUM, isPremium)
            start(context, intent)
        }

        private fun start(context: Context, intent: Intent) {
            context.startActivity(intent)
        }

        /**
         * Every public start overload builds its intent here and then adds its own flags or
         * extras.
         */
        private fun createStartingIntent(context: Context): Intent {
            return Intent(context, LastChanceCounterActivity::class.java)
        }


    }
}
