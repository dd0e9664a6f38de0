/*
 * Shows a starter-kit upsell screen made of a header image and title, a list of feature rows, a
 * decline button (startFree) and an accept button (learnPremium alone, or premiumbtnView with text
 * and text2). onCreate first fills defaults from string arrays and a fixed image path. When
 * AZB.getStarterKitConfiguration() returns a map, its "starterkit" entry overrides the header,
 * button texts and colors, the analytics maps, the deep-link URL or product id, and the list rows.
 * Decline routes by premiumLastChance; accept buys through PaymentViewModel, opens a deep link or
 * opens PremiumPurchaseActivity, and PaymentUiSetup moves on to PostPremiumActivity after a
 * purchase.
 */
package com.tellalio.android.instantheartrate.activity

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView

import androidx.activity.viewModels
import androidx.core.view.isVisible

import com.tellalio.android.argus.R
import com.tellalio.android.argus.ads.PaymentViewModel
import com.tellalio.android.argus.ads.PaymentViewModelUiSetup
import com.tellalio.android.argus.common.ColorUtils
import com.tellalio.android.argus.common.Loadable
import com.tellalio.android.argus.deeplink.ParseDeepLinkActivity
import com.tellalio.android.argus.events.CleverTapEventsLogger
import com.tellalio.android.argus.events.FBLogEventsHelper
import com.tellalio.android.argus.localization.LocaleService
import com.tellalio.android.argus.localization.LocaleServiceImpl
import com.tellalio.android.argus.main_menu.ArgusIconMap
import com.tellalio.android.argus.post_premium_purchase.PostPremiumActivity
import com.tellalio.android.argus.premium.LastChanceCounterActivity
import com.tellalio.android.argus.premium.PremiumPurchaseActivity
import com.tellalio.android.argus.settings.TermsAndConditionsActivity
import com.tellalio.android.argus.utils.AZB
import com.tellalio.android.argus.utils.Asserts
import com.tellalio.android.argus.utils.TextUtils
import com.tellalio.android.argus.utils.picasso.PicassoImageLoader
import com.tellalio.android.argus.view.CenteredCustomFontView
import com.facebook.appevents.AppEventsLogger

/**
 * Implements Loadable only through setLoadingVisible at the end, which toggles the loader view.
 */
class UpgradeStarterKitActivity : BasePremiumActivity(), Loadable {

    /**
     * Nullable and reached with safe calls, unlike the other views, which are lateinit and must be
     * bound by initViews before use.
     */
    private var termsAndService: View? = null
    private lateinit var learnPremium: TextView
    private lateinit var listview: ListView
    private lateinit var startFree: TextView
    private lateinit var premiumbtnView: View
    private lateinit var headerSubtitle: TextView
    private lateinit var headerTitle: TextView
    private lateinit var header_image: ImageView
    private lateinit var text: TextView
    private lateinit var text2: TextView

    private lateinit var loader: View

    /**
     * Created in onCreate and dereferenced with !! by the click handlers, so those handlers depend
     * on onCreate having run first.
     */
    private var FBLogEventsHelper: FBLogEventsHelper? = null
    /**
     * Filled from the "analytics" map of the btn-no config and logged on each decline click; null
     * means nothing is logged.
     */
    private var exitAnalyticsData: HashMap<String, Any>? = null
    /**
     * Filled from the "analytics" map of the btn-yes config and logged by both accept buttons
     * through logAnalyticsEvents.
     */
    private var premiumAnalyticsData: HashMap<String, Any>? = null
    private var btnPremiumUrl: String? = null // contain url for deep link
    /**
     * When both this and btnPremiumUrl are set, showPremiumScreen uses this one and ignores the
     * URL.
     */
    private var btnPremiumProductId: String? = null // contain productId to purchase
    /**
     * Set to a default in onCreate, possibly replaced by a non-empty header-image-url, then read
     * once by the header image load.
     */
    private var path: String = ""

    /**
     * Decides where the decline button leads in startFreeClick; a null map sends the user straight
     * to the last-chance counter.
     */
    private var premiumLastChance: HashMap<String, Any?>? = null

    private var eventsLogger: AppEventsLogger? = null
    private var cleverTapEventsHelper: CleverTapEventsLogger? = null
    /**
     * Default row titles, paired by index with descriptionArr; the default adapter takes its row
     * count from this list, so the description array needs at least as many entries.
     */
    private lateinit var titleImage: List<String>
    private lateinit var descriptionArr: List<String>
    /**
     * Stays null unless the starting intent carried the bundle; it is passed on to
     * PostPremiumActivity after a successful purchase.
     */
    private var mainScreenIntentExtras: Bundle? = null
    private val localeService: LocaleService = LocaleServiceImpl()
    private val paymentViewModel: PaymentViewModel by viewModels()
    /**
     * Starts as the string-array adapter and is replaced only when the config supplies non-empty
     * row details.
     */
    private var starterAdapter: ListStarterAdapter? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The layout must be inflated before initViews, because every findViewById there depends
        // on it.
        setContentView(R.layout.activity_upgradepremium_starterkit)
        initViews()
        FBLogEventsHelper = FBLogEventsHelper(this)
        eventsLogger = AppEventsLogger.newLogger(this)
        readIntentData()
        if ("GB".equals("FB", ignoreCase = true)) {
            termsAndService?.visibility = View.VISIBLE
        }
        initOnClicks()
        cleverTapEventsHelper = CleverTapEventsLogger()
        ColorUtils.setStatusBarColor(this, Color.BLACK, Color.WHITE)
        titleImage = resources.getStringArray(R.array.title_text).toList()
        descriptionArr = resources.getStringArray(R.array.descreption).toList()
        // A null result means no remote configuration, so the else branch reveals learnPremium as
        // the only accept button.
        val starterKitConfigurationData = AZB.getStarterKitConfiguration()
        // Default header image; getStarterKitHeaderData may overwrite it, so this assignment has
        // to come before that call.
        path = "https://static.cdn.example/premium_page_assets/IHR/IHR-starter-kit.jpg"
        starterAdapter = ListStarterAdapter(this, titleImage, descriptionArr)
        premiumLastChance = AZB.getPremiumLastChanceOverride()
        // Each helper below reads the "starterkit" sub-map; the two calls that cast it without ?
        // require that entry whenever the configuration map is non-null.
        if (starterKitConfigurationData != null) {
            val headerData = AZB.getConfigurationHeader(
                starterKitConfigurationData["starterkit"] as HashMap<String, Any>?)
            getStarterKitHeaderData(headerData)
            displatStarterKitNoData(starterKitConfigurationData["starterkit"] as HashMap<String, Any>)
            displayStarterKitYesData(starterKitConfigurationData["starterkit"] as HashMap<String, Any>)
            val configurationDetails = AZB.getConfigurationDetails(
                starterKitConfigurationData["starterkit"] as HashMap<String, Any>?)
            // A null or empty details list keeps the string-array adapter built above.
            if (configurationDetails?.isNotEmpty() == true) {
                starterAdapter = createStarterAdapter(configurationDetails)
            }
        } else {
            learnPremium.visibility = View.VISIBLE
        }
        // Assigned only after the config step so that whichever adapter was chosen is the one
        // shown.
        listview.adapter = starterAdapter
        listview.divider = null

        // Reads path after header parsing, so a configured image URL wins; the bundled drawable
        // shows until the download completes.
        PicassoImageLoader.getInstance().load(path)
                .placeholder(R.drawable.ihr_starter_kit)
                .into(header_image)

        // Registers the purchase observers before the user can press an accept button.
        setUpPaymentViewModel()

    }

    private fun initViews() {
        termsAndService = findViewById(R.id.termsAndService)
        learnPremium = findViewById(R.id.learnPremium)
        listview = findViewById(R.id.listview)
        startFree = findViewById(R.id.startFree)
        premiumbtnView = findViewById(R.id.premiumbtnView)
        headerSubtitle = findViewById(R.id.headerSubtitle)
        headerTitle = findViewById(R.id.headerTitle)
        header_image = findViewById(R.id.header_image)
        text = findViewById(butterknife.R.id.text)
        text2 = findViewById(butterknife.R.id.text2)
        loader = findViewById(R.id.loader)
    }

    /**
     * Every button except terms logs the same "Starter Kit Opened" event before running its own
     * action.
     */
    private fun initOnClicks() {
        startFree.setOnClickListener {
            callCTEvent();startFreeClick()
        }
        termsAndService?.setOnClickListener { termsAndServiceClick() }
        premiumbtnView.setOnClickListener { callCTEvent();premiumBtnViewClick() }
        learnPremium.setOnClickListener { callCTEvent(); learnPremiumClick() }
    }

    private fun callCTEvent() {
        // Builds a new CleverTapEventsLogger on each call instead of using the
        // cleverTapEventsHelper field.
        CleverTapEventsLogger().logEvent("Onboarding - Starter Kit Opened")
    }

    private fun termsAndServiceClick() {
        TermsAndConditionsActivity.start(this)
    }

    private fun readIntentData() {
        if (intent.hasExtra(MAIN_SCREEN_INTENT_EXTRAS)) {
            mainScreenIntentExtras = intent.getBundleExtra(MAIN_SCREEN_INTENT_EXTRAS)
        }
    }

    /**
     * Collects each key into its own list, skipping cards where the key is absent or null, so the
     * lists stay aligned by index only when every card has every key. For example, cards
     * {title:"A", icon-color:"FF0000"} and {title:"B"} give titles [A, B] and colors [FF0000], and
     * row 1 gets no color because getView uses getOrNull.
     */
    private fun createStarterAdapter(configurationDetails: List<HashMap<String, Any?>>): ListStarterAdapter {
        val titleArr = ArrayList<String>()
        val descArr = ArrayList<String>()
        val iconArr = ArrayList<String>()
        val iconColorArr = ArrayList<String>()
        for (curatedcard in configurationDetails) {
            if (curatedcard.containsKey(TITLE)) {
                curatedcard[TITLE]?.let {
                    titleArr.add(it.toString())
                }
            }
            if (curatedcard.containsKey(DESCRIPTION)) {
                curatedcard[DESCRIPTION]?.let {
                    descArr.add(it.toString())
                }
            }
            if (curatedcard.containsKey(KEY_ICON)) {
                curatedcard[KEY_ICON]?.let {
                    iconArr.add(it.toString())
                }
            }
            if (curatedcard.containsKey(ICON_COLOR)) {
                curatedcard[ICON_COLOR]?.let {
                    iconColorArr.add(it.toString())
                }
            }
        }
        return ListStarterAdapter(
            this,
            titleArr,
            descArr,
            iconArr,
            iconColorArr
        )
    }

    /**
     * Copies header title and subtitle as strings; an image URL is accepted only when non-empty,
     * so "" keeps the default path.
     */
    private fun getStarterKitHeaderData(headerData: HashMap<String, Any?>?) {
        headerData?.let { data ->
            if (data.containsKey(HEADER_SUBTITLE)) {
                data[HEADER_SUBTITLE]?.let { it -> headerSubtitle.text = it.toString() }
            }
            if (data.containsKey(HEADER_TITLE)) {
                data[HEADER_TITLE]?.let { it -> headerTitle.text = it.toString() }
            }
            if (data.containsKey(HEADER_IMAGE_URL)) {
                data[HEADER_IMAGE_URL]?.let { it ->
                    if ((it.toString()).isNotEmpty()) {
                        path = it.toString()
                    }
                }
            }
        }
    }

    /**
     * Styles the decline button from the btn-no map. Colors may come with or without a leading
     * "#": "FF8800" becomes "#FF8800", and any value containing "#" is passed to Color.parseColor
     * unchanged, which throws on strings it cannot parse.
     */
    private fun displatStarterKitNoData(starterKitData: java.util.HashMap<String, Any>) {
        if (starterKitData.containsKey(BTN_NO)) {
            val btnNoData = starterKitData[BTN_NO] as HashMap<String, Any>?
            btnNoData?.let { data ->
                if (data.containsKey(TITLE)) {
                    data[TITLE]?.let { startFree.text = it.toString() }
                }
                if (data.containsKey(TITLE_COLOR)) {
                    data[TITLE_COLOR]?.let { it ->
                        val btn_colorHex = it.toString()
                        if (btn_colorHex.contains("#")) {
                            startFree?.setTextColor(Color.parseColor(btn_colorHex))
                        } else {
                            startFree?.setTextColor(Color.parseColor("#$btn_colorHex"))
                        }
                    }
                }
                if (data.containsKey(ANALYTICS)) {
                    exitAnalyticsData = data[ANALYTICS] as java.util.HashMap<String, Any>?
                }
                // The background is recolored only when the button's drawable is a
                // GradientDrawable; any other background ignores the configured color.
                if (data.containsKey(BACKGROUND_COLOR)) {
                    val backgroundDrawable = startFree.background
                    if (backgroundDrawable is GradientDrawable) {
                        data[BACKGROUND_COLOR]?.let { d ->
                            val btn_colorHex = d.toString()
                            if (btn_colorHex.contains("#")) {
                                backgroundDrawable.setColor(
                                    Color.parseColor(
                                        btn_colorHex
                                    )
                                )
                            } else {
                                backgroundDrawable.setColor(
                                    Color.parseColor(
                                        "#$btn_colorHex"
                                    )
                                )
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Picks one of three layouts that exclude each other. text plus text2 gives the two-line
     * premiumbtnView with learnPremium hidden; text alone puts it on learnPremium; title without
     * text puts the title on learnPremium. With none of these keys, the visibilities set earlier
     * stay as they are.
     */
    private fun displayStarterKitYesData(starterKitData: java.util.HashMap<String, Any>) {
        if (starterKitData.containsKey(BTN_YES)) {
            val btnYesData = starterKitData[BTN_YES] as HashMap<String, Any>?
            btnYesData?.let { data ->
                if (data.containsKey(TEXT) && data.containsKey(TEXT2)) {
                    premiumbtnView.visibility = View.VISIBLE
                    learnPremium.visibility = View.GONE
                    text.visibility = View.VISIBLE
                    text2.visibility = View.VISIBLE
                    text.text = data[TEXT].toString()
                    text2.text = data[TEXT2].toString()
                    if (data.containsKey(TEXT_COLOR)) {
                        if (data[TEXT_COLOR].toString().contains("#")) {
                            text.setTextColor(Color.parseColor(data[TEXT_COLOR].toString()))
                        } else {
                            text.setTextColor(Color.parseColor("#${data[TEXT_COLOR]}"))
                        }
                    }
                    if (data.containsKey(TEXT2_COLOR)) {
                        if (data[TEXT2_COLOR].toString().contains("#")) {
                            text2.setTextColor(Color.parseColor(data[TEXT2_COLOR].toString()))
                        } else {
                            text2.setTextColor(Color.parseColor("#${data[TEXT2_COLOR]}"))
                        }
                    }
                }
                if (data.containsKey(TEXT) && !data.containsKey(TEXT2)) {
                    premiumbtnView.visibility = View.VISIBLE
                    learnPremium.visibility = View.VISIBLE
                    text.visibility = View.GONE
                    text2.visibility = View.GONE
                    learnPremium.text = data[TEXT].toString()
                    if (data.containsKey(TEXT_COLOR)) {
                        if (data[TEXT_COLOR].toString().contains("#")) {
                            learnPremium.setTextColor(Color.parseColor(data[TEXT_COLOR].toString()))
                        } else {
                            learnPremium.setTextColor(Color.parseColor("#${data[TEXT_COLOR]}"))
                        }
                    }
                }
                if (data.containsKey(TITLE) && !data.containsKey(TEXT)) {
                    premiumbtnView.visibility = View.VISIBLE
                    learnPremium.visibility = View.VISIBLE
                    text.visibility = View.GONE
                    text2.visibility = View.GONE
                    learnPremium.text = data[TITLE].toString()
                    if (data.containsKey(TITLE_COLOR)) {
                        if (data[TITLE_COLOR].toString().contains("#")) {
                            learnPremium.setTextColor(Color.parseColor(data[TITLE_COLOR].toString()))
                        } else {
                            learnPremium.setTextColor(Color.parseColor("#${data[TITLE_COLOR]}"))
                        }
                    }
                }
                if (data.containsKey(ANALYTICS)) {
                    premiumAnalyticsData = data[ANALYTICS] as java.util.HashMap<String, Any>?
                }
                // Stored for showPremiumScreen, which uses it only when no product id was
                // configured.
                if (data.containsKey(URL)) {
                    btnPremiumUrl = data[URL].toString()
                }
                if (data.containsKey(PRODUCTID)) {
                    btnPremiumProductId = data[PRODUCTID].toString()
                }
                // Applied to both accept views because either one may be the visible accept
                // button, depending on the layout chosen above.
                if (data.containsKey(BACKGROUND_COLOR)) {
                    var backgroundDrawable = learnPremium.background
                    if (backgroundDrawable is GradientDrawable) {
                        if (data[BACKGROUND_COLOR].toString().contains("#")) {
                            backgroundDrawable.setColor(
                                    Color.parseColor(
                                            data[BACKGROUND_COLOR].toString()
                                    )
                            )
                        } else {
                            backgroundDrawable.setColor(
                                    Color.parseColor(
                                            "#" + data[BACKGROUND_COLOR]
                                    )
                            )
                        }
                    }
                    backgroundDrawable = premiumbtnView.background
                    if (backgroundDrawable is GradientDrawable) {
                        if (data[BACKGROUND_COLOR].toString().contains("#")) {
                            backgroundDrawable.setColor(
                                    Color.parseColor(
                                            data[BACKGROUND_COLOR].toString()
                                    )
                            )
                        } else {
                            backgroundDrawable.setColor(
                                    Color.parseColor(
                                            "#" + data[BACKGROUND_COLOR]
                                    )
                            )
                        }
                    }
                }
            }
        }
    }

    /**
     * Back always ends at the last-chance counter, whatever premiumLastChance holds, after logging
     * the countdown event.
     */
    public override fun onBackPressed() {
        super.onBackPressed()
        cleverTapEventsHelper!!.logEvent("Onboarding - Countdown")
        launchNextScreen()
        finish()
    }

    /**
     * With no override map, opens the counter and closes. With a map, it acts only when both
     * "variant" and the override key exist. "premium" (any case) opens UpgradeNewPremiumActivity,
     * "lastchance" opens the counter, and any other value just finishes. A map missing either key
     * leaves the screen open. Example: {variant: "b", override: "LastChance"} logs the countdown,
     * opens the counter, then finishes.
     */
    private fun startFreeClick() {
        exitAnalyticsData?.let {
            FBLogEventsHelper!!.logEvents(it)
        }

        premiumLastChance?.let { premiumLastChance ->
            if (premiumLastChance.containsKey("variant")) {
                if (premiumLastChance.containsKey("Premium-Last-Chance-Override")) {
                    if (premiumLastChance["Premium-Last-Chance-Override"].toString()
                            .equals(PREMIUM, ignoreCase = true)
                    ) {
                        val upgradeNewPremiumIntent = Intent(this, UpgradeNewPremiumActivity::class.java)
                        this.startActivity(upgradeNewPremiumIntent)
                    } else if (premiumLastChance["Premium-Last-Chance-Override"].toString()
                            .equals(LASTCHANCE, ignoreCase = true)
                    ) {
                        cleverTapEventsHelper!!.logEvent("Onboarding - Countdown")
                        launchNextScreen()
                    }
                    finish()
                }
            }
        } ?:run{
            cleverTapEventsHelper!!.logEvent("Onboarding - Countdown")
            launchNextScreen()
            finish()
        }
    }

    private fun launchNextScreen(){
        LastChanceCounterActivity.start(this)
    }

    /**
     * Same as premiumBtnViewClick, plus an AppEventsLogger event tagged with the selection screen
     * name.
     */
    private fun learnPremiumClick() {
        logAnalyticsEvents()
        val params = Bundle()
        params.putString(KEY_SELECTION_SCREEN, SELECTION_SCREEN_NAME)
        eventsLogger!!.logEvent(AA_APPLICATION_PREMIUM_SELECT, params)

        showPremiumScreen()
    }

    private fun premiumBtnViewClick() {
        logAnalyticsEvents()
        showPremiumScreen()
    }

    private fun logAnalyticsEvents() {
        premiumAnalyticsData?.let {
            FBLogEventsHelper!!.logEvents(it)
        }
    }

    /**
     * Priority is product id, then deep-link URL, then the generic purchase screen. Only the
     * deep-link branch finishes here; the purchase path keeps the activity alive so
     * PaymentUiSetup's observer can navigate afterwards.
     */
    private fun showPremiumScreen() {
        cleverTapEventsHelper!!.logPremiumPageEvents("Purchase Initiated", SELECTION_SCREEN_NAME)
        btnPremiumProductId?.let { purchaseProduct(it) } ?: run {
            btnPremiumUrl?.let { url ->
                ParseDeepLinkActivity.launchDeepLinkActivity(this, Uri.parse(url))
                finish()
            } ?: PremiumPurchaseActivity.start(this)
        }
    }

    /**
     * Reapplies the immersive flags each time the window regains focus, since the system bars can
     * come back while focus is elsewhere.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) {
            hideNavigationBar()
        }
    }

    override fun onResume() {
        hideNavigationBar()
        super.onResume()
    }

    companion object {
        /**
         * Keys read from the remote starter-kit configuration maps.
         */
        private const val TEXT_COLOR = "text-color"
        private const val TEXT2_COLOR = "text2-color"
        private const val BACKGROUND_COLOR = "background-color"
        private const val TEXT = "text"
        private const val TEXT2 = "text2"
        private const val TITLE = "title"
        private const val HEADER_SUBTITLE = "header-subtitle"
        private const val HEADER_TITLE = "header-title"
        private const val HEADER_IMAGE_URL = "header-image-url"
        private const val KEY_ICON = "icon"
        private const val ICON_COLOR = "icon-color"
        private const val DESCRIPTION = "description"
        private const val BTN_NO = "btn-no"
        private const val TITLE_COLOR = "title-color"
        private const val ANALYTICS = "analytics"
        private const val BTN_YES = "btn-yes"
        private const val URL = "url" // contains url for deep link
        private const val PRODUCTID = "productId" // contains productId to purchase
        private const val PREMIUM = "premium"
        private const val LASTCHANCE = "lastchance"
        private const val AA_APPLICATION_PREMIUM_SELECT = "AA_Application Premium Select"
        private const val KEY_SELECTION_SCREEN = "Selection Screen"
        private const val SELECTION_SCREEN_NAME = "Starterkit"
        private const val IMG_PATH = "https://static.cdn.example/premium_page_assets/IHR/IHR-starter-kit.jpg"
        /**
         * Exposed as a field so Java callers and readIntentData share the same extra key.
         */
        @JvmField
        val MAIN_SCREEN_INTENT_EXTRAS = "MAIN_SCREEN_EXTRAS"

        private val ARGUS_ICON_MAP = ArgusIconMap.getInstance()
        /**
         * Fallback row icons chosen by position; getOrNull gives null text for any row past the
         * third.
         */
        private val ICON_CODES = arrayOf(
            ARGUS_ICON_MAP["premium-HRreport"],
            ARGUS_ICON_MAP["hearrate-report"],
            ARGUS_ICON_MAP["heart-rate"]
        )

        /**
         * Each flag is added with !!, so every vararg element must be non-null.
         */
        @JvmStatic
    fun start(context: Context, vararg intentFlags: Int?) {
            context.startActivity(createStartingIntent(context, intentFlags))
        }

        @JvmStatic
    fun start(
            context: Context, mainScreenExtras: Bundle,
            vararg intentFlags: Int?
    ) {
            val intent = createStartingIntent(context, intentFlags)
            intent.putExtra(MAIN_SCREEN_INTENT_EXTRAS, mainScreenExtras)
            context.startActivity(intent)
        }

        /**
         * Flags are combined through addFlags, so passing the same flag twice has no further
         * effect.
         */
        private fun createStartingIntent(
            context: Context,
            intentFlags: Array<out Int?>
    ): Intent {
            Asserts.assertNotNull("context", context)
            val intent = createStartingIntent(context)
            for (intentFlag in intentFlags) {
                intent.addFlags(intentFlag!!)
            }
            return intent
        }

        /**
         * Logs the open event each time an intent is built, which happens before the activity
         * actually starts.
         */
        @JvmStatic
    private fun createStartingIntent(context: Context): Intent {
            val eventsLogger = AppEventsLogger.newLogger(context)
            eventsLogger.logEvent("AA_Starter Kit Open")
            return Intent(context, UpgradeStarterKitActivity::class.java)
        }
    }

    // ListView Adapter
    private inner class ListStarterAdapter : BaseAdapter {
        /**
         * The three-argument constructor fills titleText and descreptionText, while the
         * five-argument one fills title, desc, icons and iconColor; the other set keeps these
         * defaults.
         */
        var titleText: List<String> = listOf()
        var descreptionText: List<String> = listOf()

        /**
         * Fetched lazily on the first row that has to be inflated.
         */
        var inflater: LayoutInflater? = null
        lateinit var context: Context
        var title: ArrayList<String>? = null
        var desc: ArrayList<String>? = null
        var icons: ArrayList<String>? = null
        var iconColor: ArrayList<String>? = null

        /**
         * Stored in each row's tag so recycled rows skip the findViewById lookups.
         */
        inner class ViewHolder {
            var iconCode: CenteredCustomFontView? = null

            /** Text View to show row title  */
            var title: TextView? = null

            /** Text View to show row description  */
            var descreption: TextView? = null
        }

        constructor(
            context: Context,
            titleText: List<String>,
            descreptionText: List<String>
    ) {
            this.context = context
            this.titleText = titleText
            this.descreptionText = descreptionText
        }

        constructor(
            context: Context,
            titleText: java.util.ArrayList<String>?,
            descreptionText: java.util.ArrayList<String>?,
            icons: java.util.ArrayList<String>?,
            iconColor: java.util.ArrayList<String>?
    ) {
            this.context = context
            title = titleText
            desc = descreptionText
            this.icons = icons
            this.iconColor = iconColor
        }

        /**
         * Prefers the string-array titles and otherwise counts the config titles. For example, a
         * config adapter with 4 titles has an empty titleText, so the count is 4, and 0 when title
         * is null or empty.
         */
        override fun getCount(): Int {
            return when {
                titleText.isNotEmpty() -> {
                    titleText.size
                }
                title != null -> {
                    when {
                        title?.size ?: 0 > 0 -> {
                            title?.size ?: 0
                        }
                        else -> {
                            0
                        }
                    }
                }
                else -> {
                    0
                }
            }
        }

        /**
         * Returns the position, not the row's data.
         */
        override fun getItem(position: Int): Any {
            return position
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        override fun getView(
            position: Int, convertView: View?,
            parent: ViewGroup
    ): View {
            val holder: ViewHolder
            var v = convertView
            // A new row is inflated and given a holder only when the ListView offers no view to
            // recycle.
            if (convertView == null) {
                inflater =
                    context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                v = inflater!!.inflate(R.layout.ihr_upgrade_list_row, parent, false)
                holder = ViewHolder()
                holder.iconCode = v.findViewById<View>(R.id.icon_code) as CenteredCustomFontView?
                holder.title = v.findViewById<View>(R.id.text_title) as TextView?
                holder.descreption = v.findViewById<View>(R.id.text_descreption) as TextView?
                v.tag = holder
            } else holder = convertView.tag as ViewHolder
            val localeName: String = "GB".lowercase(localeService.locale)

            if ((localeName.startsWith("argus") ||
                            "GB".lowercase(localeService.locale).startsWith("GB"))){
                // This branch prefixes the configured code with a literal backslash-u and asks the
                // icon map to resolve it through getAZBIcon.
                if (icons?.isNotEmpty() == true) {
                    val icon = "\\u" + icons?.get(position)
                    holder.iconCode!!.text = "" + ARGUS_ICON_MAP.getAZBIcon(icon)
                } else {
                    holder.iconCode!!.text = ICON_CODES.getOrNull(position)
                }

            } else {
                // Configured icon names are looked up directly in ARGUS_ICON_MAP; with no
                // configured icons, the fixed ICON_CODES are used by position.
                holder.iconCode!!.text = if (icons?.isNotEmpty() == true) {
                    ARGUS_ICON_MAP[icons?.get(position) ?: ""]
                } else {
                    ICON_CODES.getOrNull(position)
                }

            }

            // Only rows that have an entry are recolored; the same with-or-without-"#" rule as the
            // buttons applies.
            iconColor?.getOrNull(position)?.let {
                if (it.contains("#")){
                    holder.iconCode!!.setTextColor(android.graphics.Color.parseColor(iconColor?.get(position)))
                } else {
                    holder.iconCode!!.setTextColor(android.graphics.Color.parseColor("#"+iconColor?.get(position)))
                }
            }

            // Config titles and descriptions win over the string arrays; in config mode, desc must
            // have at least as many entries as title, because getCount follows title.
            if (title?.isNotEmpty() == true) {
                holder.title!!.text = title?.get(position)
            } else {
                holder.title!!.text = titleText[position]
            }
            if (desc?.isNotEmpty() == true) {
                holder.descreption!!.text = desc?.get(position)
            } else {
                holder.descreption!!.text = descreptionText[position]
            }
            return v!!
        }
    }

    /**
     * An identifier that TextUtils.isEmpty reports as empty falls back to the generic purchase
     * screen instead of the view model.
     */
    fun purchaseProduct(identifier: String) {
        if (!TextUtils.isEmpty(identifier)) {
            paymentViewModel.purchaseProduct(identifier, null, this)
        } else {
            PremiumPurchaseActivity.start(this)
        }
    }

    private fun setUpPaymentViewModel() {
        PaymentUiSetup(paymentViewModel).setup()
    }

    /**
     * Supplies the shared PaymentViewModelUiSetup with this activity and overrides only where a
     * finished purchase leads.
     */
    inner class PaymentUiSetup(viewModel: PaymentViewModel) :
        PaymentViewModelUiSetup(
            viewModel,
            this@UpgradeStarterKitActivity,
            this@UpgradeStarterKitActivity,
            this@UpgradeStarterKitActivity
        ) {
        /**
         * On each emission, opens PostPremiumActivity with the extras saved from the starting
         * intent, then closes this screen.
         */
        override fun setupPostPurchaseActivityNavigation() {
            viewModel.postPremiumPurchaseActivityNavigationLiveData.observe(lifecycleOwner) {
                PostPremiumActivity
                    .startFromStarterKit(
                        context,
                        mainScreenIntentExtras
                    )
                finish()
            }
        }
    }

    private fun hideNavigationBar() {
        val decorView = window.decorView
        // Hides both system bars and lays content out under them; IMMERSIVE_STICKY lets a swipe
        // reveal the bars only briefly.
        val uiOptions =  View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        decorView.systemUiVisibility = uiOptions
    }

    override fun setLoadingVisible(visible: Boolean) {
        loader.isVisible = visible
    }
}
