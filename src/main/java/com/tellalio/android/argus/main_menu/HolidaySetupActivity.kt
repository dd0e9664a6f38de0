/*
 * Shows a promotion screen built from the map returned by AZB.GetHolidayPromotion: header title
 * and subtitle, colours, a background image loaded through Picasso, a list of items, and two
 * buttons whose text, colour, analytics payload and purchase target come from nested maps. When
 * that map is null, the layout keeps its own texts and the list shows three string resources.
 * onCreate reads the map and stores the button settings in fields that the click handlers read
 * later. Each premium button logs its analytics and then buys a product id, opens a deep link, or
 * opens the generic purchase screen, in that order of preference.
 */
package com.tellalio.android.argus.main_menu

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ListView
import android.widget.TextView
import androidx.activity.viewModels
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.tellalio.android.argus.R
import com.tellalio.android.argus.ads.PaymentViewModel
import com.tellalio.android.argus.ads.PaymentViewModelUiSetup
import com.tellalio.android.argus.common.ColorUtils
import com.tellalio.android.argus.common.Loadable
import com.tellalio.android.argus.deeplink.ParseDeepLinkActivity
import com.tellalio.android.argus.events.FBLogEventsHelper
import com.tellalio.android.argus.premium.PremiumPurchaseActivity
import com.tellalio.android.argus.utils.AZB
import com.tellalio.android.argus.utils.Asserts
import com.tellalio.android.argus.utils.TextUtils
import com.tellalio.android.argus.utils.picasso.PicassoImageLoader
import com.tellalio.android.argus.view.CenteredCustomFontView
import com.tellalio.android.argus.view.XMLTypefaceTextView
import com.tellalio.android.instantheartrate.activity.BasePremiumActivity
import com.facebook.appevents.AppEventsLogger
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target

/**
 * Implements Loadable through setLoadingVisible, which shows or hides the loader view while the
 * payment view model is busy.
 */
class HolidaySetupActivity : BasePremiumActivity(), Loadable {

    private lateinit var mFBLogEventsHelper: FBLogEventsHelper
    /**
     * First built with the resource titles and replaced only when the map supplies a non-empty
     * items list. The ListView is bound after that choice, so the last assignment is the one
     * shown.
     */
    private lateinit var starterAdapter: ListStarterAdapter
    private val paymentViewModel: PaymentViewModel by viewModels()
    /**
     * Both analytics maps stay null until the matching button map has an "analytics" key, and the
     * click handlers skip logging while they are null.
     */
    private var premiumAnalyticsData: HashMap<String, Any>? = null
    private var exitAnalyticsData: HashMap<String, Any>? = null
    /**
     * Purchase targets read by showPremiumScreen, which prefers the product id over the url.
     */
    private var btnPremiumUrl: String? = null
    private var btnPremiumProductId: String? = null
    private var subscription: String? = null
    /**
     * Colour for the list row titles, with or without a leading '#'. When it is null the rows keep
     * the colour from their layout.
     */
    private var itemColor: String? = null
    /**
     * Keeps a strong reference to the anonymous Target for the activity's lifetime, because
     * Picasso holds targets only weakly and could otherwise drop the callback before the image
     * arrives.
     */
    private var backgroundTarget: Target? = null

    /**
     * Overwritten by the map's background-image value before the image is loaded.
     */
    private var path: String = "https://trello-attachments.s3.amazonaws.com/55512767fddd7b2809294db2/5b0db1f90b7e397c5e20e56e/02e9dd6d2d2064e10b7b8bd10ae414b7/FBStarterKit-Background%402x.jpg"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_get_holiday_promotion)
        mFBLogEventsHelper = FBLogEventsHelper(this)

        ColorUtils.setStatusBarColor(this, Color.BLACK, Color.WHITE)

        // When this is null, the whole block below is skipped, leaving the layout texts and the
        // three resource items.
        val starterData: HashMap<String, Any>?
        val titlesText = createTitleText()

        starterData = AZB.GetHolidayPromotion()
        starterAdapter = ListStarterAdapter(this, titlesText)

        if (starterData != null) {
            // The background-image, title, subTitle and itemsColor entries are required: a missing
            // key makes the cast or the !! throw in onCreate.
            path = starterData[BACKGROUND_IMAGE_URL] as String
            val title = starterData[HEADER_TITLE]!!.toString()
            findViewById<XMLTypefaceTextView>(R.id.headerTitle).text = title
            if (starterData.containsKey(TITLE_COLOR)) {
                // Colours are accepted with or without a leading '#', so "FF0000" becomes
                // "#FF0000" before Color.parseColor. A value that is still not a colour makes
                // parseColor throw IllegalArgumentException.
                if (starterData[TITLE_COLOR]!!.toString().contains("#")) {
                    findViewById<XMLTypefaceTextView>(R.id.headerTitle).setTextColor(Color.parseColor(starterData[TITLE_COLOR]!!.toString()))
                } else {
                    findViewById<XMLTypefaceTextView>(R.id.headerTitle).setTextColor(Color.parseColor("#" + starterData[TITLE_COLOR]!!))
                }
            }
            val subTitle = starterData[HEADER_SUBTITLE]!!.toString()
            findViewById<XMLTypefaceTextView>(R.id.headerSubtitle).text = subTitle
            if (starterData.containsKey(SUB_TITLE_COLOR)) {
                if (starterData[SUB_TITLE_COLOR]!!.toString().contains("#")) {
                    findViewById<XMLTypefaceTextView>(R.id.headerSubtitle).setTextColor(Color.parseColor(starterData[SUB_TITLE_COLOR]!!.toString()))
                } else {
                    findViewById<XMLTypefaceTextView>(R.id.headerSubtitle).setTextColor(Color.parseColor("#" + starterData[SUB_TITLE_COLOR]!!))
                }
            }
            // Read later by the adapter's getView on every row bind.
            itemColor = starterData[ITEMS_COLOR]!!.toString()

            // Fills the button texts, colours and the fields that the click handlers use, before
            // the list and background are set up.
            displatStarterKitNoData(starterData)
            displayStarterKitYesData(starterData)

            // Items replace the default titles only when the list is non-empty. For example,
            // ["A","B"] gives two rows, while an empty list keeps the three resource rows.
            val items = starterData[ITEMS] as ArrayList<String>?
            items?.let { its ->
                if (its.isNotEmpty()) {
                    val list = ArrayList<String>()
                    list.addAll(its)
                    starterAdapter = ListStarterAdapter(this, list)
                }
            }
            // Logs the optional "variant" value as an event parameter.
            if (starterData.containsKey("variant")) {
                val params = Bundle()
                AppEventsLogger.newLogger(this).apply {
                    params.putString("variant", starterData["variant"]!!.toString())
                    logEvent("Aazbvariant - starterkit", params)
                }
            }

            val layout = findViewById<ConstraintLayout>(com.cyvoria.glucosebuddyfree.R.id.mainView)

            // On success the bitmap becomes the main layout's background. Because the failure and
            // prepare callbacks are empty, the placeholder is never applied and a failed load
            // keeps the XML background.
            PicassoImageLoader.getInstance()
                .load(path)
                .placeholder(R.drawable.starterkit_background)
                .into(object : Target {
                    override fun onBitmapLoaded(bitmap: Bitmap, from: Picasso.LoadedFrom) {
                        val drawable: Drawable = BitmapDrawable(resources, bitmap)
                        layout.background = drawable
                    }

                    override fun onBitmapFailed(errorDrawable: Drawable?) {}
                    override fun onPrepareLoad(placeHolderDrawable: Drawable) {}
                }.also { backgroundTarget = it })
        }

        // Bound after the map was read, so either the map's items or the resource titles are
        // shown.
        findViewById<ListView>(R.id.listview).adapter = starterAdapter
        findViewById<ListView>(R.id.listview).divider = null

        // Logs the exit analytics when they are configured, then closes the screen.
        findViewById<TextView>(R.id.startFree).setOnClickListener {
            if (exitAnalyticsData != null)
                mFBLogEventsHelper.logEvents(exitAnalyticsData!!)
            finish()
        }

        // Both premium controls do the same thing, and logging always runs before any navigation.
        findViewById<TextView>(R.id.learnPremium).setOnClickListener {
            logAnalyticsEvents()
            showPremiumScreen()
        }

        findViewById<ConstraintLayout>(R.id.premiumbtnView).setOnClickListener {
            logAnalyticsEvents()
            showPremiumScreen()
        }

        setUpPaymentViewModel()
    }

    /**
     * Three localized rows, used when there is no map or the map has no non-empty items list.
     */
    private fun createTitleText(): ArrayList<String> {
        val titlesText = ArrayList<String>()
        titlesText.add(getString(R.string.holiday_promotion_item1))
        titlesText.add(getString(R.string.holiday_promotion_item2))
        titlesText.add(getString(R.string.holiday_promotion_item3))
        return titlesText
    }

    /**
     * Reads the noThanksButton map. Its text, text-color and analytics entries are each optional
     * and are applied only when present.
     */
    private fun displatStarterKitNoData(data: HashMap<String, Any>) {
        if (data.containsKey(BTN_NO_THANKS)) {
            val noThanks = data[BTN_NO_THANKS] as HashMap<String, Any>?
            noThanks?.let {
                if (it.containsKey(TEXT)) {
                    findViewById<TextView>(R.id.startFree).text = it[TEXT].toString()
                }
                if (it.containsKey(TEXT_COLOR)) {
                    if (it[TEXT_COLOR].toString().contains("#")) {
                        findViewById<TextView>(R.id.startFree).setTextColor(Color.parseColor(it[TEXT_COLOR].toString()))
                    } else {
                        findViewById<TextView>(R.id.startFree).setTextColor(Color.parseColor("#" + it[TEXT_COLOR]!!))
                    }
                }
                if (it.containsKey(ANALYTICS)) {
                    exitAnalyticsData = it[ANALYTICS] as HashMap<String, Any>?
                }
            }
        }
    }

    /**
     * Reads the getKitButton map. The text colour is applied only inside the text branch, so a
     * colour without text is ignored. backgroundColor tints both the button text and its
     * container, but only where their backgrounds are GradientDrawables; other drawables are left
     * untouched.
     */
    private fun displayStarterKitYesData(data: HashMap<String, Any>) {
        if (data.containsKey(BTN_GET_KIT)) {
            val getStarterKit = data[BTN_GET_KIT] as HashMap<String, Any>?
            getStarterKit?.let {
                if (it.containsKey(TEXT)) {
                    findViewById<TextView>(R.id.learnPremium).text = getStarterKit[TEXT].toString()
                    if (getStarterKit.containsKey(TEXT_COLOR)) {
                        if (getStarterKit[TEXT_COLOR].toString().contains("#")) {
                            findViewById<TextView>(R.id.learnPremium).setTextColor(Color.parseColor(getStarterKit[TEXT_COLOR].toString()))
                        } else {
                            findViewById<TextView>(R.id.learnPremium).setTextColor(Color.parseColor("#" + getStarterKit[TEXT_COLOR].toString()))
                        }
                    }
                }
                if (it.containsKey(ANALYTICS)) {
                    premiumAnalyticsData = it[ANALYTICS] as HashMap<String, Any>?
                }
                if (it.containsKey(URL)) {
                    btnPremiumUrl = it[URL].toString()
                }
                if (it.containsKey(PRODUCTID)) {
                    btnPremiumProductId = it[PRODUCTID].toString()
                }
                if (it.containsKey(SUBSCRIPTION)) {
                    subscription = it[SUBSCRIPTION].toString()
                }
                if (it.containsKey(BACKGROUND_COLOR)) {
                    val bg: Any? = findViewById<TextView>(R.id.learnPremium)!!.background

                    if (bg is GradientDrawable) {
                        if (getStarterKit[BACKGROUND_COLOR].toString().contains("#")) {
                            bg.setColor(
                                Color.parseColor(
                                    getStarterKit[BACKGROUND_COLOR].toString()
                                )
                            )
                        } else {
                            bg.setColor(Color.parseColor("#" + getStarterKit[BACKGROUND_COLOR]))
                        }
                    }

                    var layoutbg: Any? = findViewById<ConstraintLayout>(R.id.premiumbtnView)!!.background
                    if (layoutbg is GradientDrawable) {
                        if (getStarterKit[BACKGROUND_COLOR].toString().contains("#")) {
                            layoutbg.setColor(
                                Color.parseColor(
                                    getStarterKit[BACKGROUND_COLOR].toString()
                                )
                            )
                        } else {
                            layoutbg.setColor(Color.parseColor("#" + getStarterKit[BACKGROUND_COLOR]))
                        }
                    }
                }
            }
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }

    /**
     * Does nothing when the getKitButton map had no analytics entry.
     */
    private fun logAnalyticsEvents() {
        if (premiumAnalyticsData != null)
            mFBLogEventsHelper.logEvents(premiumAnalyticsData!!)
    }


    /**
     * With productId "x" and a url both set, the product is purchased. With only a url, the deep
     * link opens and this activity closes. With neither, the generic premium screen opens.
     */
    private fun showPremiumScreen() {
        if (btnPremiumProductId != null) {
            purchaseProduct(btnPremiumProductId!!)
        } else if (btnPremiumUrl != null) {
            ParseDeepLinkActivity.launchDeepLinkActivity(
                this,
                Uri.parse(btnPremiumUrl!!)
            )
            finish()
        } else {
            PremiumPurchaseActivity.start(this)
        }
    }

    /**
     * The system can clear the immersive flags, so they are reapplied whenever the window regains
     * focus, as well as in onResume.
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

    /**
     * An empty identifier falls back to the generic purchase screen. Otherwise the id goes to the
     * payment view model with this activity as the host.
     */
    internal fun purchaseProduct(identifier: String) {
        if (!TextUtils.isEmpty(identifier)) {
            paymentViewModel.purchaseProduct(
                identifier, null, this
            )

        } else {
            PremiumPurchaseActivity.start(this)
        }
    }

    /**
     * Runs at the end of onCreate, after all views exist.
     */
    private fun setUpPaymentViewModel() {
        PaymentViewModelUiSetup(
            paymentViewModel,
            this,
            this,
            this
        ).setup()
    }

    /**
     * Lays the content out full screen and hides the status and navigation bars; with sticky
     * immersive mode a swipe shows them only briefly.
     */
    private fun hideNavigationBar() {
        val decorView = getWindow().decorView
        decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_FULLSCREEN
                or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
    }

    /**
     * Rows come from title or titleText; getCount checks titleText first, while getView reads
     * title first.
     */
    private inner class ListStarterAdapter(context: Context, title: ArrayList<String>?) : BaseAdapter() {
         internal var context: Context = context
         internal lateinit var inflater: LayoutInflater
         internal var title: ArrayList<String>? = title
         internal var titleText: Array<String?>? = null

        /**
         * Returns 0 when both lists are null or empty, so the ListView shows no rows.
         */
        override fun getCount(): Int {
            if(titleText != null && titleText!!.isNotEmpty()) return titleText!!.size
            if(title != null && title!!.size > 0) return title!!.size
            return 0
        }

        override fun getItem(position: Int): Any {
            return position
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        /**
         * Uses the ViewHolder pattern. A new row is inflated and its views are cached in the tag
         * only when no recycled view is given; otherwise the cached views are reused.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            var convertView = convertView
            val holder: ViewHolder

            if (convertView == null) {
                inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                convertView = inflater.inflate(R.layout.promotion_list_row, null)

                holder = ViewHolder()
                holder.iconCode = convertView!!.findViewById(R.id.icon_code) as CenteredCustomFontView
                holder.title = convertView.findViewById(R.id.text_title) as TextView
                convertView.tag = holder

            } else {
                holder = convertView.tag as ViewHolder
            }
            // Every row gets the same icon glyph in white, looked up from ArgusIconMap by key.
            holder.iconCode!!.setText(ArgusIconMap.getInstance().get("argus-selected2"))
            holder.iconCode!!.setTextColor(ContextCompat.getColor(this@HolidaySetupActivity, R.color.white))
            // The colour is set again on every bind because recycled rows keep whatever was set
            // before.
            itemColor?.let {
                if (it.contains("#")) {
                    holder.title!!.setTextColor(Color.parseColor(it))
                } else {
                    holder.title!!.setTextColor(Color.parseColor("#" + it))
                }
            }

            if (title != null && title!!.size > 0) {
                holder.title!!.text = title!![position]
            } else {
                holder.title!!.text = titleText!![position]
            }
            return convertView
        }

        inner class ViewHolder {
             var iconCode: CenteredCustomFontView? = null
             var title: TextView? = null
        }
    }

    /**
     * Uses GONE rather than INVISIBLE, so the hidden loader takes no layout space.
     */
    override fun setLoadingVisible(visible: Boolean) {
        findViewById<View>(R.id.loader).visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * Keys expected in the promotion map and in its nested button maps.
     */
    companion object {
        private val LOG_TAG = "HolidaySetupActivity"
        private const val HEADER_SUBTITLE = "subTitle"
        private const val HEADER_TITLE = "title"
        private const val BACKGROUND_IMAGE_URL = "background-image"
        private const val BTN_GET_KIT = "getKitButton"
        private const val BTN_NO_THANKS = "noThanksButton"
        private const val SUBSCRIPTION = "subscription"
        private const val URL = "url"
        private const val PRODUCTID = "productId"
        private const val TEXT_COLOR = "text-color"
        private const val TEXT = "text"
        private const val BACKGROUND_COLOR = "backgroundColor"
        private const val ANALYTICS = "analytics"
        private const val ITEMS = "items"
        private const val ITEMS_COLOR = "itemsColor"
        private const val SUB_TITLE_COLOR = "subTitleColor"
        private const val TITLE_COLOR = "titleColor"

        /**
         * Starts the HolidaySetupActivity.
         * @param context the Context we are called from
         */
        fun start(context: Context, vararg intentFlags: Int) {
            Asserts.assertNotNull("context", context)

            val intent = Intent(context, HolidaySetupActivity::class.java)

            // addFlags combines the values with bitwise OR, so passing NEW_TASK and CLEAR_TOP sets
            // both flags.
            for (flag in intentFlags) {
                intent.addFlags(flag)
            }

            context.startActivity(intent)

            // The open event is logged right after startActivity is called, whether or not the
            // screen later shows promotion data.
            AppEventsLogger.newLogger(context).logEvent("AA_Starter Kit Open")
        }
    }
}
