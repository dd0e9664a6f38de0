/*
 * Builds the glucose tab header: it inflates one layout, fills four stat panels (glucose,
 * medication, food, activity) from per-panel configs, and records each panel's value TextViews in
 * statViews under fixed integer keys. showDailyStats later writes DailyStats strings into those
 * slots by the same keys, so the ids in the create*Config methods and in showDailyStats must
 * agree. As an A1CView it shows, replaces or hides an estimated A1C line and switches whether
 * tapping it opens the premium screen. Taps on the go-premium button or on that line go through
 * logEvent, which logs an analytics event and then starts PremiumPurchaseActivity.
 */
package com.tellalio.android.argus.glucose.customview

import android.content.Context
import android.os.Bundle
import android.util.AttributeSet
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.tellalio.android.argus.R
import com.tellalio.android.argus.glucose.a1c.A1CView
import com.tellalio.android.argus.glucose.model.stats.DailyStats
import com.tellalio.android.argus.main_menu.ArgusIconMap
import com.tellalio.android.argus.premium.PremiumPurchaseActivity
import com.tellalio.android.argus.utils.UiUtils
import com.tellalio.android.argus.view.CenteredCustomFontView
import com.facebook.appevents.AppEventsLogger

class GlucoseHeaderView : FrameLayout, A1CView {
    /**
     * Created lazily on the first logEvent call unless a caller assigns one beforehand.
     */
    var mEventsLogger: AppEventsLogger? = null
    /**
     * Maps stat id to its value TextView; setupStatPanel fills it, showDailyStats reads keys 0 to
     * 9.
     */
    private val statViews = SparseArray<TextView>()
    /**
     * Holds the entry point of the last premium tap, "Glucose Tab" or "A1C", and is set just
     * before logEvent runs.
     */
    var loggedValue: String = ""

    companion object {
        /**
         * Bundle key under which logEvent stores the entry point.
         */
        private const val SELECTION_SCREEN = "Selection Screen"
    }

    /**
     * Calls init(), so the layout is inflated and statViews is filled.
     */
    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attributeSet: AttributeSet?) : super(context, attributeSet) {
        init()
    }

    constructor(context: Context, attributeSet: AttributeSet?, defStyleAttr: Int) : super(context, attributeSet, defStyleAttr) {
        init()
    }

    constructor(context: Context, attributeSet: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attributeSet, defStyleAttr, defStyleRes) {
        init()
    }

    /**
     * Every call both logs the event and navigates to the purchase screen, so each premium tap
     * leaves this view.
     */
    private fun logEvent(type: String) {
        if (mEventsLogger == null) {
            mEventsLogger = AppEventsLogger.newLogger(context)
        }
        val params = Bundle()
        params.putString(SELECTION_SCREEN, type)
        // Non-null here because it was assigned just above when it was absent.
        mEventsLogger!!.logEvent("AA_Application Premium Select", params)
        PremiumPurchaseActivity.start(context)
    }

    fun init() {
        // Inflating with attachToRoot false and then adding the view makes the layout root this
        // frame's child; every findViewById below needs it in place.
        addView(
            LayoutInflater.from(context).inflate(R.layout.view_glucose_header, this, false)
        )
        // Must run after inflation, since each panel is looked up in the inflated layout.
        setupLayout()

        val headerViewLayout = findViewById<RelativeLayout>(R.id.headerViewLayout)
        UiUtils.changeDrawableBackground(headerViewLayout, context, R.color.new_fab_glucose)

        // The button tap records "Glucose Tab" as the entry point for both loggedValue and the
        // event.
        findViewById<CenteredCustomFontView>(R.id.image_go_premium).setOnClickListener {
            loggedValue = "Glucose Tab"
            logEvent("Glucose Tab")
        }
    }

    /**
     * Medication and food both register their hidden third view under key -1, so the food panel's
     * view ends up in that slot; showDailyStats never reads it.
     */
    private fun setupLayout() {
        setupStatPanel(createGlucosePanelConfig())
        setupStatPanel(createMedsConfig())
        setupStatPanel(createFoodConfig())
        setupStatPanel(createActivityConfig())
    }

    /**
     * Glucose uses ids 0 (avg), 1 (max) and 2 (min), and it is one of two panels that show a third
     * stat.
     */
    private fun createGlucosePanelConfig(): StatPanelViewConfig {
        val config = StatPanelViewConfig()

        config.containerId = R.id.header_glucose_stats

        config.iconName = "argus-GB-glucose2"
        config.titleColor = R.color.new_fab_glucose
        config.title = R.string.header_title_glucose

        config.firstStatId = 0
        config.firstStatTitle = R.string.header_avg

        config.secondStatId = 1
        config.secondStatTitle = R.string.header_max

        config.thirdStatId = 2
        config.thirdStatTitle = R.string.header_min
        config.thirdStatVisibility = View.VISIBLE

        return config
    }

    private fun createMedsConfig(): StatPanelViewConfig {
        val config = StatPanelViewConfig()

        config.containerId = R.id.header_meds_stats

        config.iconName = "argus-GB-medication"
        config.titleColor = R.color.new_fab_medicine
        config.title = R.string.header_title_insulin

        config.firstStatId = 3
        config.firstStatTitle = R.string.header_bol

        config.secondStatId = 4
        config.secondStatTitle = R.string.header_bas

        // With no third stat, the id is -1 and no third title is set; GONE hides both the third
        // value view and the third title view.
        config.thirdStatId = -1
        config.thirdStatVisibility = View.GONE

        return config
    }

    private fun createFoodConfig(): StatPanelViewConfig {
        val config = StatPanelViewConfig()

        config.containerId = R.id.header_food_stats

        config.iconName = "argus-GB-carbs"
        config.titleColor = R.color.new_fab_food_photo
        config.title = R.string.header_title_food

        config.firstStatId = 5
        config.firstStatTitle = R.string.header_carbs

        config.secondStatId = 6
        config.secondStatTitle = R.string.header_cal

        config.thirdStatId = -1
        config.thirdStatVisibility = View.GONE

        return config
    }

    private fun createActivityConfig(): StatPanelViewConfig {
        val config = StatPanelViewConfig()

        config.containerId = R.id.header_activity_stats

        // The icon key is looked up in ArgusIconMap, which returns the glyph text shown in the
        // icon view.
        config.iconName = "running"
        config.titleColor = R.color.header_activity_stats
        config.title = R.string.header_title_activity

        config.firstStatId = 7
        config.firstStatTitle = R.string.header_steps

        config.secondStatId = 8
        config.secondStatTitle = R.string.header_time

        config.thirdStatId = 9
        config.thirdStatTitle = R.string.header_burn
        config.thirdStatVisibility = View.VISIBLE

        return config
    }

    /**
     * Looks up the panel container, then finds child views by ids that every panel layout must
     * share. The icon is a text glyph tinted with titleColor. All three value views are registered
     * in statViews by the config's ids. Any config field read with !! that is null throws a
     * NullPointerException.
     */
    private fun setupStatPanel(config: StatPanelViewConfig) {
        val container = findViewById<View>(config.containerId)
        val iconView = container.findViewById<CenteredCustomFontView>(R.id.header_icon)
        iconView.text = ArgusIconMap.getInstance()[config.iconName]
        iconView.setTextColor(
            ContextCompat.getColor(
                context, config.titleColor!!
            )
        )

        val titleView = container.findViewById<TextView>(R.id.header_part_title)
        titleView.setText(config.title!!)

        val firstStatTitleView = container.findViewById<TextView>(R.id.first_stat_value)
        statViews.put(config.firstStatId!!, firstStatTitleView)

        val secondStatTitleView = container.findViewById<TextView>(R.id.second_stat_value)
        statViews.put(config.secondStatId!!, secondStatTitleView)

        val thirdStatTitleView = container.findViewById<TextView>(R.id.third_stat_value)
        // The third value view and the third title view both take the same visibility from the
        // config.
        thirdStatTitleView.visibility = config.thirdStatVisibility!!
        statViews.put(config.thirdStatId!!, thirdStatTitleView)

        container.findViewById<TextView>(R.id.first_stat_title).setText(config.firstStatTitle!!)
        container.findViewById<TextView>(R.id.second_stat_title).setText(config.secondStatTitle!!)

        val thirdStatContainer = container.findViewById<TextView>(R.id.third_stat_title)
        thirdStatContainer.visibility = config.thirdStatVisibility!!
        // A title of 0 means there is no string resource, so the text is left unchanged.
        if (config.thirdStatTitle != 0) {
            thirdStatContainer.setText(config.thirdStatTitle!!)
        }
    }

    /**
     * Show up to date value of daily stats.
     *
     * @param calculated statistic for some day
     */
    fun showDailyStats(calculated: DailyStats) {
        // Requires init to have registered keys 0 to 9; SparseArray returns null for a missing
        // key, which would fail on assignment. Key 2 is min and key 1 is max, following
        // createGlucosePanelConfig.
        statViews[0].text = calculated.avgBg
        statViews[2].text = calculated.minBg
        statViews[1].text = calculated.maxBg

        statViews[3].text = calculated.bolCount
        statViews[4].text = calculated.basCount

        statViews[5].text = calculated.carbsCount
        statViews[6].text = calculated.consumedCalsCount

        statViews[7].text = calculated.stepsCount
        statViews[8].text = calculated.totalDuration
        statViews[9].text = calculated.caloriesBurn
    }

    /**
     * Reveals the same layout that hideEstimatedA1C hides, then formats the value with the
     * estimated_a1c_format string.
     */
    override fun showEstimatedA1C(value: Double) {
        findViewById<RelativeLayout>(R.id.headerViewLayout).visibility = View.VISIBLE
        val header = findViewById<TextView>(R.id.header_est_aic)
        header.text = context.getString(R.string.estimated_a1c_format, value)
    }

    /**
     * Same reveal as showEstimatedA1C, but with fixed text for an A1C that can't be estimated.
     */
    override fun showUnknownEstimatedA1C() {
        findViewById<RelativeLayout>(R.id.headerViewLayout).visibility = View.VISIBLE
        val header = findViewById<TextView>(R.id.header_est_aic)
        header.text = context.getString(R.string.estimated_a1c_unknown)
    }

    /**
     * The A1C text view also acts as the button. Passing true attaches a premium-opening listener
     * that records "A1C"; passing false sets the listener to null, so taps do nothing.
     */
    override fun setA1CButtonOpensPremium(on: Boolean) {
        val button = findViewById<TextView>(R.id.header_est_aic)
        val listener = if (on) OnClickListener {
            loggedValue = "A1C"
            logEvent("A1C")
        } else null
        button.setOnClickListener(listener)
    }

    /**
     * GONE removes the layout from measurement as well as hiding it.
     */
    override fun hideEstimatedA1C() {
        findViewById<RelativeLayout>(R.id.headerViewLayout).visibility = View.GONE
    }

    /**
     * Toggles only the go-premium button; its click listener set in init is kept.
     */
    fun setPremiumButtonVisible(visible: Boolean) {
        findViewById<View>(R.id.image_go_premium).visibility = if (visible) VISIBLE else GONE
    }

}
