/*
 * Collects the body details (height, gender, birthday, body type, units) needed for a calorie goal
 * and shows a projected goal weight and date. onCreate reads the launch flags, applies the
 * Calories or Instant Heart Rate look, starts profile retrieval and shows a loading dialog. When
 * the profile arrives, onRetrieved builds the SettingsHelper, fills in the goal text, wires the
 * calculate button and adds the settings rows, then binds CheckInsSyncService, whose connection
 * refreshes the profile weight and rebuilds the rows. Each option edit goes through the
 * SettingsHelper and is pushed to TestProfileRepositoryImpl. The calculate button stores a daily
 * calorie budget and opens GetStartedActivity.
 */
package com.tellalio.android.argus.calories.activity

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.net.Uri
import android.os.Bundle
import android.os.IBinder
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.tellalio.android.argus.R
import com.tellalio.android.argus.api.model.UnitsType
import com.tellalio.android.argus.api.model.UserProfile
import com.tellalio.android.argus.authentication.TestProfileRepositoryImpl
import com.tellalio.android.argus.authentication.UserProfileRetriever
import com.tellalio.android.argus.calories.common.CaloriesManager
import com.tellalio.android.argus.check_ins.sync.CheckInsSyncService
import com.tellalio.android.argus.check_ins.sync.CheckInsSyncServiceBinder
import com.tellalio.android.argus.common.ColorUtils
import com.tellalio.android.argus.events.CleverTapEventsLogger
import com.tellalio.android.argus.fragments.OptionsFragment
import com.tellalio.android.argus.main_menu.MaterialDesignIconMap
import com.tellalio.android.argus.preferences.SharedPreferencesHelper
import com.tellalio.android.argus.settings.SettingsFragment
import com.tellalio.android.argus.settings.SettingsHelper
import com.tellalio.android.argus.utils.ContextUtils
import com.tellalio.android.argus.utils.DialogUtils
import com.tellalio.android.argus.utils.logOnError
import com.tellalio.android.argus.utils.UnitsConversionUtils
import com.tellalio.android.argus.utils.datetime.DateUtils
import com.tellalio.android.argus.utils.framework.DisposableActivity
import com.tellalio.android.argus.view.CenteredCustomFontView
import com.tellalio.android.argus.view.FillingView
import com.tellalio.android.argus.view.XMLTypefaceTextView

import java.text.NumberFormat
import java.util.Date

/**
 * GoalBodyDetailSetupActivity collects basic information of the user like gender, date of birth, height and
 * some more information required to calculate the amount of calories the user can eat.
 */
class GoalBodyDetailSetupActivity : DisposableActivity(),
        OptionsFragment.OnOptionValueChangeListener, UserProfileRetriever.UserRetrieveListener {

    /**
     * Comes from the EDIT_MODE_KEY extra and is handed to GetStartedActivity on the non-Instant
     * Heart Rate paths; it stays false when the key is absent.
     */
    private var mIsEditMode = false
    private lateinit var userProfileRetriever: UserProfileRetriever

    /**
     * Null until onRetrieved2 runs; setupGoalText and the calculate handler read it with !! or
     * pass it on, so they must only run after retrieval.
     */
    private var userProfile: UserProfile? = null

    /**
     * Assigned only in onRetrieved2; reading it earlier throws
     * UninitializedPropertyAccessException, which is why the service is bound only after it
     * exists.
     */
    private lateinit var settingsHelper: SettingsHelper
    /**
     * Created in onCreate using the default locale; setupGoalText limits it to one fraction digit
     * without grouping.
     */
    private lateinit var nf: NumberFormat
    private var openedFromGoals = false

    /**
     * Chooses the theme, toolbar title, status bar colors, text colors and which
     * GetStartedActivity overload is called.
     */
    private var openedFromIHR = false
    /**
     * This flag and the sodium flag below are forwarded to GetStartedActivity only when the screen
     * was opened from Instant Heart Rate.
     */
    private var showCholesterolView = false
    private var showSodiumView = false

    /**
     * Its loading dialog is shown at the end of onCreate and cleared both after retrieval and
     * after the service connects.
     */
    private lateinit var dialogUtils: DialogUtils

    /**
     * Set to true just before bindService, so onDestroy unbinds only when a bind was attempted; it
     * is reset before unbinding so a second unbind cannot occur.
     */
    private var syncServiceBinded = false

    /**
     * Set to null in onDestroy after any unbind.
     */
    private var mServiceConnection: ServiceConnection? = object : ServiceConnection {
        // The binder's service lets settingsHelper refresh the profile weight; the rows are then
        // rebuilt so they show it, and the loading dialog is dismissed.
        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            (service as CheckInsSyncServiceBinder).service.also { syncService ->
                settingsHelper.updateProfileWeight(syncService)
            }
            populateValues()
            dialogUtils.clearDialog()
        }

        override fun onServiceDisconnected(name: ComponentName) {}
    }

    override fun onCreate(savedInstanceState: Bundle?) {

        // Extras are read before super.onCreate; each optional flag is overwritten only when its
        // key exists, so absent keys leave the defaults at false.
        val extras = this.intent.extras

        if (extras != null) {
            mIsEditMode = extras.getBoolean(CaloriesManager.EDIT_MODE_KEY)
            if (extras.containsKey(CaloriesManager.OPENED_FROM_GOALS_KEY)) {
                openedFromGoals = extras.getBoolean(CaloriesManager.OPENED_FROM_GOALS_KEY)
            }
            if (extras.containsKey(CaloriesManager.OPENED_FROM_IHR)) {
                openedFromIHR = extras.getBoolean(CaloriesManager.OPENED_FROM_IHR)
            }
            if (extras.containsKey(CaloriesManager.SHOW_CHOLESTROL_VIEW)) {
                showCholesterolView = extras.getBoolean(CaloriesManager.SHOW_CHOLESTROL_VIEW)
            }
            if (extras.containsKey(CaloriesManager.SHOW_SODIUM_VIEW)) {
                showSodiumView = extras.getBoolean(CaloriesManager.SHOW_SODIUM_VIEW)
            }
        }
        super.onCreate(savedInstanceState)

        // setTheme runs before setContentView, so the inflated layout uses the chosen theme.
        if (!openedFromIHR) {
            setTheme(R.style.Calories)
        } else {
            setTheme(R.style.InstantHeartRate)
        }

        setContentView(R.layout.fragment_goal_setup4)
        nf = NumberFormat.getNumberInstance()
        dialogUtils = DialogUtils(this)

        val textView = findViewById<TextView>(com.tellalio.android.argus.core.R.id.activity_with_fragment_toolbar_textview)
        initBackArrow()
        val mainMenu = findViewById<FillingView>(com.cyvoria.glucosebuddyfree.R.id.main_menu_toolbars)
        mainMenu.visibility = View.VISIBLE

        if (!openedFromIHR) {
            textView.text = resources.getString(R.string.goal_setup)
            ColorUtils.setStatusBarColor(this, ContextCompat.getColor(this, R.color.calories_statusbar_color), ContextCompat.getColor(this, R.color.calories_color))
        } else {
            textView.text = resources.getString(R.string.ihr_goal_setup)
            ColorUtils.setStatusBarColor(this, ContextCompat.getColor(this, R.color.black), ContextCompat.getColor(this, R.color.activity_main_background))
            // Only the Instant Heart Rate variant restyles the calculate button.
            findViewById<Button>(R.id.calculate).setBackgroundResource(R.drawable.rounded_blue)
        }
        userProfileRetriever = UserProfileRetriever()
        userProfileRetriever.setRetrieveListener(this)
        // Retrieval reports back through onRetrieved because this activity is the listener; the
        // subscription is disposed when the activity is destroyed.
        disposeOnDestroy(userProfileRetriever.retrieveFromProfileRepository())

        // The dialog stays up until onRetrieved2 or onServiceConnected clears it.
        dialogUtils.showLoadingDialog(this)
    }

    private fun initBackArrow() {
        val backArrow = findViewById<CenteredCustomFontView>(com.cyvoria.glucosebuddyfree.R.id.toolbar_back_arrow)
        backArrow.text = MaterialDesignIconMap.getInstance().get("arrow_left")
        // Finishes without setting a result, so the caller receives whatever default result
        // applies.
        backArrow.setOnClickListener { finish() }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // RESULT_CLOSE_ALL from a child is passed on to this activity's own caller before
        // finishing, so a chain of screens started for result closes one after another.
        if (resultCode == CaloriesManager.RESULT_CLOSE_ALL) {
            setResult(CaloriesManager.RESULT_CLOSE_ALL)
            finish()
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onDestroy() {
        // Detaching the listener keeps the fragment from calling back into a destroyed activity;
        // it pairs with the attach in onResume.
        setOnOptionValueChangeListenerToFragments(null)
        if (syncServiceBinded) {
            syncServiceBinded = false
            unbindService(mServiceConnection!!)
        }
        mServiceConnection = null
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        setOnOptionValueChangeListenerToFragments(this)
    }

    private fun setOnOptionValueChangeListenerToFragmentWithId(optionFragmentId: Int,
        listener: OptionsFragment.OnOptionValueChangeListener?) {
        // The nullable cast means a missing fragment leaves the listener unchanged without
        // failing.
        val genericOptionsFragment = supportFragmentManager.findFragmentById(optionFragmentId) as OptionsFragment?
        genericOptionsFragment?.setOnOptionValueChangeListener(listener)
    }

    private fun setOnOptionValueChangeListenerToFragments(
        listener: OptionsFragment.OnOptionValueChangeListener?) {
        setOnOptionValueChangeListenerToFragmentWithId(R.id.fragment_setup_detail, listener)
    }

    /**
     * Adds rows to the settings fragment in a fixed order (height, gender, birthday, then body
     * type and units), resizing each new row's container to the calorie cell height. It runs once
     * after retrieval and again after the service connects.
     */
    private fun populateValues() {
        val settingsFragment = supportFragmentManager
                .findFragmentById(R.id.fragment_setup_detail) as SettingsFragment?

        if (settingsFragment != null) {
            settingsHelper.addHeight(settingsFragment)
            val height = resources.getDimensionPixelOffset(R.dimen.calorie_cell_height)
            setLayoutPlacement(R.id.options_container_id, height)

            val textView = findViewById<Button>(R.id.action_option)
            if (openedFromIHR) {
                // findViewById returns the first view in the hierarchy with this id, so the
                // recoloring here and below applies to that first match.
                val tw = findViewById<TextView>(R.id.text_view_name)
                tw.setTextColor(ContextCompat.getColor(this, R.color.white))
                textView.setTextColor(ContextCompat.getColor(this, R.color.setup_grey_color))
            } else {
                textView.setTextColor(ContextCompat.getColor(this, R.color.calories_color))
            }


            settingsHelper.addGender(settingsFragment)
            setGenderLayoutPlacement(R.id.option_radio_container_id, height)
            if (openedFromIHR) {
                findViewById<TextView>(R.id.text_view_name).setTextColor(ContextCompat.getColor(this, R.color.white))
            }

            settingsHelper.addBirthDay(settingsFragment)
            setLayoutPlacement(R.id.option_datetime_container_id, height)
            if (openedFromIHR) {
                findViewById<TextView>(R.id.text_view_name).setTextColor(ContextCompat.getColor(this, R.color.white))
            }

            if ("GB".equals("GB", ignoreCase = true)) {
                settingsHelper.addBodyType(settingsFragment, true)
                settingsHelper.addUnits(settingsFragment, true)
            }
        }
    }

    private fun setLayoutPlacement(id: Int, height: Int) {
        // Full width and a fixed height, with horizontal padding only and no vertical padding.
        val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height)
        val container = findViewById<View>(id)
        container.layoutParams = params
        container.setPadding(resources.getDimensionPixelOffset(R.dimen.calories_goal_setup_span_dimen),
                0, resources.getDimensionPixelOffset(R.dimen.calories_goal_setup_span_dimen),
                0)
    }

    /**
     * Applies a left margin to the radio group container in addition to the usual padding.
     */
    private fun setGenderLayoutPlacement(id: Int, height: Int) {
        val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height)
        // Only the left margin is set; the other three stay at zero.
        params.setMargins(resources.getDimensionPixelOffset(R.dimen.calorie_margin_value), 0, 0, 0)
        val container = findViewById<View>(id)
        container.layoutParams = params
        container.setPadding(resources.getDimensionPixelOffset(R.dimen.calories_goal_setup_span_dimen),
                0, resources.getDimensionPixelOffset(R.dimen.calories_goal_setup_span_dimen),
                0)
    }

    override fun onOptionValueChanged(fragment: OptionsFragment,
        optionId: Int,
        from: Any?,
        to: Any) {
        // The helper applies the change first, so its userProfile already holds the new value when
        // stride lengths are updated and the profile is published.
        settingsHelper.onOptionValueChanged(fragment, optionId, from, to)

        // Stride lengths are recomputed only for option id 3.
        if (optionId == 3) {
            updateStrideLengths()
        }
        // Runs after every change and updates the same repository whose user stream setupGoalText
        // observes.
        TestProfileRepositoryImpl.updateUser(settingsHelper.userProfile)
    }

    override fun onOptionValueLaunchUri(fragment: OptionsFragment,
        optionId: Int,
        launchUri: Uri): Boolean {
        // The helper's Boolean is returned unchanged.
        return settingsHelper.onOptionValueLaunchUri(fragment, optionId, launchUri)
    }

    private fun updateStrideLengths() {
        val settingsFragment = supportFragmentManager
                .findFragmentById(R.id.fragment_setup_detail) as SettingsFragment?
        if (settingsFragment != null) {
            settingsHelper.updateStridesLength(settingsFragment)
        }
    }

    override fun onRetrieved(profile: UserProfile) {
        // If the activity is gone or finishing, no helper is created and the service is not bound.
        if (ContextUtils.isGoneOrFinishing(this)) return
        onRetrieved2(profile)
        // binding to the service, after this code will be executed onServiceConnected method
        val startServiceIntent = Intent(this, CheckInsSyncService::class.java)
        syncServiceBinded = true
        // BIND_AUTO_CREATE starts the service if it is not running; onServiceConnected follows
        // asynchronously.
        bindService(startServiceIntent, mServiceConnection!!, Context.BIND_AUTO_CREATE or Context.BIND_ABOVE_CLIENT or Context.BIND_IMPORTANT)
    }

    private fun onRetrieved2(user: UserProfile) {
        userProfile = user
        // Created before setupCalculatingGoal and populateValues, which both depend on it.
        settingsHelper = SettingsHelper(user, this)

        val goalPlan = findViewById<XMLTypefaceTextView>(R.id.goalPlan)
        setupGoalText(goalPlan)
        setupCalculatingGoal(user)

        populateValues()
        dialogUtils.clearDialog()
    }

    /**
     * Builds a sentence naming the target weight and the date it would be reached, and highlights
     * both parts.
     */
    private fun setupGoalText(goalplan: TextView) {
        nf.maximumFractionDigits = 1
        nf.isGroupingUsed = false
        val profileWeight = SharedPreferencesHelper.getCaloriesGainLossWeight()  // Suggested weight in kg.

        // Hides the goal plan when the stored target exactly equals the current weight (compareTo
        // returns 0); nothing here shows it again.
        TestProfileRepositoryImpl.user.subscribe({ userProfile ->
            val currentWeight = userProfile.weightOrDefault.toFloat()
            if (profileWeight.compareTo(currentWeight) == 0) {
                goalplan.visibility = View.GONE
            }
        }, logOnError).also { disposeOnDestroy(it) }

        val goalPlanDetail = findViewById<TextView>(R.id.goalPlanDetail)
        var s = String.format(getString(R.string.calories_provide_info), getString(R.string.app_name))
        goalPlanDetail.text = s

        // This default goes to getCaloriesPerWeek, and the result is used as a weekly weight
        // change: the weight gap is divided by it below.
        val caloriesPerWeight = .5f
        var caloriesPerWeek = SharedPreferencesHelper.getCaloriesPerWeek(caloriesPerWeight).toDouble()

        // Make sure it's in kgs.
        if (userProfile!!.unitsOrDefault == UnitsType.IMPERIAL) {
            caloriesPerWeek = UnitsConversionUtils.poundsToKilograms(caloriesPerWeek)
        }

        // Example: target 70, current 75 and a weekly amount of 0.5 give 5 / 0.5 = 10 weeks, times
        // 7 = 70 days; Math.round returns a Long.
        val daysToGoal = Math.abs(Math.round(Math.abs(profileWeight - userProfile!!.weightOrDefault) / caloriesPerWeek * 7))

        // Shows the kilogram target by default and replaces it with the pound value for imperial
        // profiles.
        var kilosS = String.format(getString(R.string.goal_body_detail_format), profileWeight, "kg")

        if (userProfile!!.unitsOrDefault == UnitsType.IMPERIAL) {
            val lbsWeight = UnitsConversionUtils.kilogramsToPounds(profileWeight.toDouble())
            kilosS = String.format(getString(R.string.goal_body_detail_format), lbsWeight, "lbs")
        }


        // daysToGoal is a Long, so the product is computed in Long: 70 days adds 6,048,000,000 ms
        // to the current time.
        val goalDate = Date(Date().time + daysToGoal * 60 * 60 * 24 * 1000)
        val dayOfMonth = DateUtils.getFormatedDateString(goalDate, "dd")
        val month = DateUtils.getFormatedDateString(goalDate, "MMM")
        // Combines the two-digit day, its ordinal suffix from DateUtils and the short month name.
        val goalDateS = String.format(getString(R.string.goal_body_detail_date_format), dayOfMonth, DateUtils.suffixForDayInDate(goalDate), month)

        val finalS = String.format(getString(R.string.goal_body_detail_goal_format), kilosS, goalDateS)
        val spannables = SpannableString(finalS)

        // Each span covers the first occurrence of the weight text and of the date text; white is
        // used for Instant Heart Rate and blue otherwise.
        if (openedFromIHR) {
            spannables.setSpan(ForegroundColorSpan(ContextCompat.getColor(this, R.color.white)),
                    finalS.indexOf(kilosS),
                    finalS.indexOf(kilosS) + kilosS.length,
                    0
            )
            spannables.setSpan(ForegroundColorSpan(ContextCompat.getColor(this, R.color.white)),
                    finalS.indexOf(goalDateS),
                    finalS.indexOf(goalDateS) + goalDateS.length,
                    0
            )
        } else {
            spannables.setSpan(ForegroundColorSpan(ContextCompat.getColor(this, R.color.blue_color)),
                    finalS.indexOf(kilosS),
                    finalS.indexOf(kilosS) + kilosS.length,
                    0
            )
            spannables.setSpan(ForegroundColorSpan(ContextCompat.getColor(this, R.color.blue_color)),
                    finalS.indexOf(goalDateS),
                    finalS.indexOf(goalDateS) + goalDateS.length,
                    0
            )
        }
        goalplan.text = spannables
    }

    /**
     * Set button pressed listeners.
     */
    private fun setupCalculatingGoal(userProfile: UserProfile) {
        // The handler reads settingsHelper when it is clicked, so it picks up every edit made
        // since setup.
        findViewById<Button>(R.id.calculate).setOnClickListener {
            // Daily calories are computed from the retrieved profile together with the helper's
            // edited state.
            val dailyCalories = CaloriesManager.getDailyCalories(this@GoalBodyDetailSetupActivity, this@GoalBodyDetailSetupActivity.userProfile, settingsHelper)
            // The budget is stored against the helper's profile, which holds the current edits.
            CaloriesManager.setBudgetCalorie(dailyCalories, settingsHelper.userProfile)
            // The Instant Heart Rate path always passes false for edit mode; the goals path and
            // the default path make the same call with mIsEditMode.
            if (openedFromIHR) {
                GetStartedActivity.start(this@GoalBodyDetailSetupActivity, false, openedFromIHR,
                    showCholesterolView,
                    showSodiumView)
            } else if (openedFromGoals) {
                GetStartedActivity.start(this@GoalBodyDetailSetupActivity, mIsEditMode)

            } else {
                GetStartedActivity.start(this@GoalBodyDetailSetupActivity, mIsEditMode)
            }
            // When no birthday is set, the current date is logged instead.
            val birthday = (if (settingsHelper.userProfile.birthday != null) settingsHelper.userProfile.birthday else Date())!!
            val cleverTapEventsLogger = CleverTapEventsLogger()
            // Height uses two decimals in the default locale; a missing height or gender is logged
            // as an empty string.
            cleverTapEventsLogger.logProfile(
                    if (settingsHelper.userProfile.height != null) String.format("%.2f", settingsHelper.userProfile.height) else "",
                    birthday,
                    if (settingsHelper.userProfile.gender != null) settingsHelper.userProfile.gender!!.stringValue else "")
            // The event is logged after the next screen has been started.
            cleverTapEventsLogger.logEvent("Calories Goal Setup - Additional Info")
        }
    }

    companion object {
        private const val LOG_TAG = "GoalBodyDetailSetupActivity"

        /**
         * Starts GoalBodyDetailSetupActivity for result.
         *
         * @param context          the calling activity
         * @param isInEditMode     whether the setup is opened in edit mode
         * @param openedFromGoals  whether the setup is opened from goals
         */
        @JvmStatic
        fun start(
            context: Context,
            isInEditMode: Boolean?,
            openedFromGoals: Boolean?
        ) {
            // The Boolean? arguments are stored as objects, so a null still creates the key;
            // onCreate then finds the key and getBoolean returns false.
            val intent = Intent(context, GoalBodyDetailSetupActivity::class.java)
            intent.putExtra(CaloriesManager.OPENED_FROM_GOALS_KEY, openedFromGoals)
            // context must be an Activity, or the cast throws; the request code is 0.
            intent.putExtra(CaloriesManager.EDIT_MODE_KEY, isInEditMode)
            (context as Activity).startActivityForResult(intent, 0)
        }

        /**
         * Starts GoalBodyDetailSetupActivity for result.
         *
         * @param context             the calling activity
         * @param openedFromIHR       whether user came to this activity from Instant Heart Rate
         * @param showCholestrolView  whether Instant Heart Rate should display the cholestrol input
         * @param showSodiumView      whether Instant Heart Rate should display the sodium input
         */
        @JvmStatic
        fun start(
            context: Context, openedFromIHR: Boolean?, showCholestrolView: Boolean?,
            showSodiumView: Boolean?
        ) {
            // This overload sets neither the edit-mode nor the goals extra, so both stay false in
            // onCreate.
            val intent = Intent(context, GoalBodyDetailSetupActivity::class.java)
            intent.putExtra(CaloriesManager.OPENED_FROM_IHR, openedFromIHR)
            intent.putExtra(CaloriesManager.SHOW_CHOLESTROL_VIEW, showCholestrolView)
            intent.putExtra(CaloriesManager.SHOW_SODIUM_VIEW, showSodiumView)
            (context as Activity).startActivityForResult(intent, 0)
        }
    }
}
