/*
 * Runs the screen where the user picks how much weight to gain or lose per week while setting up a
 * calorie goal. onCreate reads the intent extras, styles the screen for either the calories flow
 * or the IHR flow, shows a loading dialog and asks UserProfileRetriever for the profile.
 * onRetrieved stores the units and the goal and current weights, then populateValues fills the
 * OnBoardingFragment picker and the gain/lose label. Picker changes reach onOptionValueChanged,
 * and the Next button re-signs the weekly amount and opens GoalLevelSetupActivity. The weekly
 * amount kept in SharedPreferencesHelper is the state that addWeight, the listener and the Next
 * button all share.
 */
package com.tellalio.android.argus.calories.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.NumberPicker
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.tellalio.android.argus.R
import com.tellalio.android.argus.api.model.UnitsType
import com.tellalio.android.argus.api.model.UserProfile
import com.tellalio.android.argus.authentication.TestProfileRepositoryImpl
import com.tellalio.android.argus.authentication.UserProfileRetriever
import com.tellalio.android.argus.calories.common.CaloriesManager
import com.tellalio.android.argus.calories.fragment.OnBoardingFragment
import com.tellalio.android.argus.check_ins.timeline.formatters.WeightFormatter
import com.tellalio.android.argus.common.ColorUtils
import com.tellalio.android.argus.fragments.OptionsFragment
import com.tellalio.android.argus.main_menu.MaterialDesignIconMap
import com.tellalio.android.argus.preferences.SharedPreferencesHelper
import com.tellalio.android.argus.settings.SettingsHelper
import com.tellalio.android.argus.utils.ContextUtils
import com.tellalio.android.argus.utils.DialogUtils
import com.tellalio.android.argus.utils.Log
import com.tellalio.android.argus.utils.framework.DisposableActivity
import com.tellalio.android.argus.utils.units_converts.UnitsConverter
import com.tellalio.android.argus.view.CenteredCustomFontView
import com.tellalio.android.argus.view.FillingView

import java.io.Serializable
import java.text.DecimalFormat

import kotlin.math.abs

/**
 * Listens to its own weight picker through OptionsFragment and to the profile load through
 * UserProfileRetriever. The picker listener is attached in onResume and removed in onDestroy.
 */
class GoalTimeSetupActivity : DisposableActivity(), OptionsFragment.OnOptionValueChangeListener, UserProfileRetriever.UserRetrieveListener {

    /**
     * Built in onRetrieved. onOptionValueChanged dereferences it with !!, so it relies on the
     * profile having arrived first.
     */
    private var mSettingsHelper: SettingsHelper? = null
    private var mUserProfile: UserProfile? = null
    /**
     * Stays null until onRetrieved. Most checks then fall to the 0.25 metric step, but the Next
     * button tests for METRIC, so there a null value picks 0.5.
     */
    var mUnitsType: UnitsType? = null

    private var mUserProfileRetriever: UserProfileRetriever? = null

    /**
     * Parsed from the string extra, so that extra must hold a number. When the extra is absent,
     * the label and all sign updates are skipped.
     */
    private var mWeightValue: Double? = null
    private var isEditMode: Boolean = false
    private var isOpenedFromGoals: Boolean = false
    private var openedFromIHR: Boolean = false
    private var showCholestrolView: Boolean = false
    private var showSodiumView: Boolean = false
    /**
     * Goal weight from preferences, set in addWeight. It is compared with mWeightValue to choose
     * gain or lose, while getIncrement compares goalWeightKG with the profile weight instead.
     */
    private var mGainLoseWeight: Float? = null
    private var dialogUtils: DialogUtils? = null
    /**
     * Both weights stay 0 until onRetrieved, so gainWeight returns false and the step is negative
     * until then.
     */
    private var goalWeightKG: Double = 0.toDouble()
    private var currentWeightKG: Double = 0.toDouble()

    override fun onCreate(savedInstanceState: Bundle?) {
        // Runs first so the openedFromIHR flag is known before the theme and toolbar choices
        // below.
        handleExtras()
        super.onCreate(savedInstanceState)
        if (!openedFromIHR) {
            setTheme(R.style.Calories)
        } else if (openedFromIHR) {
            setTheme(R.style.InstantHeartRate)
        }
        setContentView(R.layout.fragment_goal_setup2)

        dialogUtils = DialogUtils(this)
        // The dialog stays up until onRetrieved clears it.
        dialogUtils!!.showLoadingDialog(this)
        val toolbarTitle = findViewById<TextView>(com.tellalio.android.argus.core.R.id.activity_with_fragment_toolbar_textview)
        initBackArrow()
        val fillingView = findViewById<FillingView>(com.cyvoria.glucosebuddyfree.R.id.main_menu_toolbars)
        fillingView.visibility = View.VISIBLE
        if (!openedFromIHR) {
            toolbarTitle.text = resources.getString(R.string.goal_setup)
            ColorUtils.setStatusBarColor(
                this,
                ContextCompat.getColor(this, R.color.calories_statusbar_color),
                ContextCompat.getColor(this, R.color.calories_color)
            )
        } else if (openedFromIHR) {
            toolbarTitle.text = resources.getString(R.string.ihr_goal_setup)
            ColorUtils.setStatusBarColor(
                this,
                ContextCompat.getColor(this, R.color.black),
                ContextCompat.getColor(this, R.color.activity_main_background)
            )
            // Only the IHR flow restyles the Next button.
            val button = findViewById<Button>(R.id.setup_next)
            button.setBackgroundResource(R.drawable.rounded_blue)
        }
        mUserProfileRetriever = UserProfileRetriever()
        mUserProfileRetriever!!.setRetrieveListener(this)
        // The retrieval is disposed with the activity, and its result arrives through onRetrieved.
        val disposable = mUserProfileRetriever!!.retrieveFromProfileRepository()
        disposeOnDestroy(disposable)
        // The click handler is attached before the profile loads. When mWeightValue is set, it
        // relies on mGainLoseWeight, which only addWeight assigns.
        nextButtonClick()
    }

    private fun initBackArrow() {
        val backArrow = findViewById<CenteredCustomFontView>(com.cyvoria.glucosebuddyfree.R.id.toolbar_back_arrow)
        backArrow.text = MaterialDesignIconMap.getInstance().get("arrow_left")
        backArrow.setOnClickListener { finish() }
    }

    /**
     * Turns a picker index into a weight: the index is multiplied by 0.5 for imperial units and by
     * 0.25 otherwise.
     */
    private inner class weightFormatter : NumberPicker.Formatter {
        internal var unitsType: UnitsType? = null
        private val mDecimalFormat = DecimalFormat("0.00")

        fun setUnitsType(unitsType: UnitsType?) {
            this.unitsType = unitsType
        }

        /**
         * The "0.00" pattern keeps at most two decimals, and the minimum of one drops a trailing
         * zero. For example, index 3 gives "1.5" in imperial and "0.75" in metric, and index 4 in
         * metric gives "1.0".
         */
        override fun format(value: Int): String {
            mDecimalFormat.minimumFractionDigits = 1
            return mDecimalFormat.format(value * if (unitsType === UnitsType.IMPERIAL) 0.5 else 0.25)
        }
    }

    /**
     * Each key is read only when present, so missing extras keep their false or null defaults.
     */
    private fun handleExtras() {
        val bundle = intent.extras
        if (bundle != null) {

            if (bundle.containsKey(WEIGHT_KEY)) {
                mWeightValue = bundle.getString(WEIGHT_KEY)?.toDouble()
            }

            if (bundle.containsKey(CaloriesManager.EDIT_MODE_KEY)) {
                isEditMode = bundle.getBoolean(CaloriesManager.EDIT_MODE_KEY)
            }
            if (bundle.containsKey(CaloriesManager.OPENED_FROM_GOALS_KEY)) {
                isOpenedFromGoals = bundle.getBoolean(CaloriesManager.OPENED_FROM_GOALS_KEY)
            }
            if (bundle.containsKey(CaloriesManager.OPENED_FROM_IHR)) {
                openedFromIHR = bundle.getBoolean(CaloriesManager.OPENED_FROM_IHR)
            }
            if (bundle.containsKey(CaloriesManager.SHOW_CHOLESTROL_VIEW)) {
                showCholestrolView = bundle.getBoolean(CaloriesManager.SHOW_CHOLESTROL_VIEW)
            }
            if (bundle.containsKey(CaloriesManager.SHOW_SODIUM_VIEW)) {
                showSodiumView = bundle.getBoolean(CaloriesManager.SHOW_SODIUM_VIEW)
            }
        }
    }

    private fun nextButtonClick() {
        val setupNext = findViewById<Button>(R.id.setup_next)
        setupNext.setOnClickListener {
            // Reads the stored weekly amount and keeps its magnitude, then signs it by comparing
            // the goal weight with mWeightValue. For example, a goal of 80 against a current
            // weight of 75 stores +0.5, and a goal of 70 stores -0.5.
            val calFloat = SharedPreferencesHelper.getCaloriesPerWeek(if (mUnitsType === UnitsType.METRIC) 0.25f else 0.5f)
            val dayCal = Math.abs(calFloat)
            if (mWeightValue != null) {
                if (mGainLoseWeight!! > mWeightValue!!.toFloat()) {
                    SharedPreferencesHelper.setCaloriesPerWeek(dayCal)
                } else {
                    SharedPreferencesHelper.setCaloriesPerWeek(-dayCal)
                }
            }
            // The IHR flow passes its view flags on, and the calories flow passes the edit and
            // goals flags.
            if (openedFromIHR) {
                GoalLevelSetupActivity.start(this, openedFromIHR, showCholestrolView, showSodiumView)
            } else {
                GoalLevelSetupActivity.start(this, isEditMode, isOpenedFromGoals)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Re-attached on each resume, because onDestroy detaches it.
        setOnOptionValueChangeListenerToFragments(this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Passes RESULT_CLOSE_ALL on to this screen's own caller and finishes, so the whole setup
        // chain closes.
        if (resultCode == CaloriesManager.RESULT_CLOSE_ALL) {
            setResult(CaloriesManager.RESULT_CLOSE_ALL)
            finish()
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onDestroy() {
        // Detaching stops the fragment from calling back into a destroyed activity.
        setOnOptionValueChangeListenerToFragments(null)
        mUserProfileRetriever = null
        super.onDestroy()
    }

    /**
     * Does nothing if the weight fragment is not in the layout. Otherwise it fills the picker and
     * fixes the options container to the calorie cell height.
     */
    private fun populateValues() {

        val fragment = supportFragmentManager.findFragmentById(R.id.fragment_setup_weight2) as OnBoardingFragment?
        if (fragment != null) {
            addWeight(fragment)
            val neededHeightValue = resources.getDimensionPixelOffset(R.dimen.calorie_cell_height)
            val params = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                neededHeightValue
            )
            findViewById<View>(R.id.options_container_id).layoutParams = params
        }
    }

    /**
     * Normalises the stored weekly amount to a whole number of steps, then builds the picker and
     * the "Gain/Lose X unit per week" label from it.
     */
    fun addWeight(fragment: OnBoardingFragment) {

        var weight = if (mUnitsType === UnitsType.IMPERIAL) 0.5f else 0.25f
        Log.i(LOG_TAG, getIncrement().toString() + ">> INCREMENT value")
        var dayCal = SharedPreferencesHelper.getCaloriesPerWeek(getIncrement())
        val weightStep = getIncrement()
        // Snap the stored weekly amount to a whole number of steps
        val holder = (dayCal / weightStep).toInt()
        var weightPerWeek = holder * weightStep
        // If the amount rounds down to zero steps (for example, 0.1 with a step of 0.25), it falls
        // back to the positive default step.
        if (weightPerWeek == 0.0f) {
            weightPerWeek = weight
        }
        weight = weightPerWeek
        // Writes the snapped value back, so later reads see a step multiple.
        SharedPreferencesHelper.setCaloriesPerWeek(weight)
        mGainLoseWeight = SharedPreferencesHelper.getCaloriesGainLossWeight()
        // Turns the amount back into a step count for the picker. For example, 0.5 / 0.25 = 2, and
        // abs removes the sign when the amount and the step have opposite signs.
        val kgIncrement = weight / getIncrement()
        val weightFormatter = weightFormatter()
        weightFormatter.setUnitsType(mUnitsType)
        // The converter is an identity; it only supplies the "lb" or "kg" abbreviation.
        val unitConvertor = unitConvertor()
        fragment.addOptionWithNumberValueCalories(
            OPTION_ID_CALORIES_WEIGHT,
            true,
            true,
            getString(R.string.activity_settings_option_weight_title),
            null,
            abs(kgIncrement).toDouble(),
            1.0,
            4.0,
            0,
            null,
            unitConvertor,
            weightFormatter, null, true
        )
        val actionOption = findViewById<Button>(R.id.action_option)

        val weightFormat = WeightFormatter()

        weightFormat.setUnitsType(mUnitsType)

        val unit = weightFormat.unit

        val mDecimalFormat = DecimalFormat("0.00")
        mDecimalFormat.minimumFractionDigits = 1

        // The label appears only when a current weight was passed. The verb comes from comparing
        // the goal with that weight, and the amount is shown unsigned. For example, -0.5 in metric
        // reads "lose 0.5 kg per week".
        if (mWeightValue != null) {

            if (mGainLoseWeight!! > mWeightValue!!.toFloat()) {
                actionOption.text = getString(R.string.gain) + " " + mDecimalFormat.format(
                    abs(weight).toDouble()
                ) + " " + unit + " " + getString(R.string.per_week)
            } else {
                actionOption.text = getString(R.string.lose) + " " + mDecimalFormat.format(
                    abs(weight).toDouble()
                ) + " " + unit + " " + getString(R.string.per_week)
            }
        }
    }

    private fun setOnOptionValueChangeListenerToFragmentWithId(optionFragmentId: Int, listener: OptionsFragment.OnOptionValueChangeListener?) {
        val fragment = supportFragmentManager.findFragmentById(optionFragmentId) as OptionsFragment?
        if (fragment != null) {
            fragment.setOnOptionValueChangeListener(listener)
        }
    }

    /**
     * Only the weight fragment takes part in option-change callbacks.
     */
    private fun setOnOptionValueChangeListenerToFragments(listener: OptionsFragment.OnOptionValueChangeListener?) {
        setOnOptionValueChangeListenerToFragmentWithId(R.id.fragment_setup_weight2, listener)
    }

    override fun onOptionValueChanged(fragment: OptionsFragment, optionId: Int, from: Any?, to: Any?) {
        if (optionId == OPTION_ID_CALORIES_WEIGHT) {
            // to is the picker index. For example, index 2 in imperial gives 1.0, which is stored
            // positive when the goal is above the current weight and negative otherwise.
            var weight = ((to as Number).toInt() * (if (mUnitsType === UnitsType.IMPERIAL) 0.5 else 0.25))
            if (mWeightValue != null) {
                if (mGainLoseWeight!! > mWeightValue!!.toFloat()) {
                    SharedPreferencesHelper.setCaloriesPerWeek(weight.toFloat())
                } else {
                    SharedPreferencesHelper.setCaloriesPerWeek(-weight.toFloat())
                }
            }
            // Pushes the profile from mSettingsHelper to TestProfileRepositoryImpl after every
            // weight change.
            TestProfileRepositoryImpl.updateUser(mSettingsHelper!!.userProfile)
        }
    }

    override fun onRetrieved(profile: UserProfile) {
        // Ignores a result that arrives after the activity is finishing or gone, which leaves the
        // loading dialog untouched.
        if (ContextUtils.isGoneOrFinishing(this)) {
            return
        }
        mUserProfile = profile
        mSettingsHelper = SettingsHelper(mUserProfile!!, this)
        mUnitsType = if (mUserProfile != null) {
            // Units that are missing from the profile fall back to UnitsType.DEFAULT.
            if (profile.units != null) profile.units else UnitsType.DEFAULT
        } else {
            UnitsType.DEFAULT
        }
        // Both weights must be set before populateValues, because getIncrement and the label
        // depend on them.
        goalWeightKG = SharedPreferencesHelper.getCaloriesGainLossWeight().toDouble()
        currentWeightKG = profile.weightOrDefault
        populateValues()
        dialogUtils!!.clearDialog()
    }

    /**
     * Returning false means this screen does not handle URI launches from options.
     */
    override fun onOptionValueLaunchUri(fragment: OptionsFragment, optionId: Int, launchUri: Uri): Boolean {
        return false
    }

    // Step size per unit system, negative when losing weight
    private fun getIncrement(): Float {
        var incrementValue = if (mUnitsType === UnitsType.IMPERIAL) 0.5f else 0.25f
        // A goal equal to the current weight counts as losing, so the step turns negative.
        if (!gainWeight()) {
            incrementValue *= -1
        }
        return incrementValue
    }

    private fun gainWeight(): Boolean {
        return goalWeightKG > currentWeightKG
    }

    /**
     * Values pass through unchanged, because the picker works in display steps rather than SI
     * units.
     */
    private inner class unitConvertor : UnitsConverter {

        override fun convertToSIUnits(valueInConvertedUnits: Double): Double {
            return valueInConvertedUnits
        }

        override fun convertFromSIUnits(valueInSIUnits: Double): Double {
            return valueInSIUnits
        }

        override fun unitAbbreviation(): CharSequence {
            return if (mUnitsType === UnitsType.IMPERIAL) "lb" else "kg"
        }
    }

    companion object {
        private val LOG_TAG = "GoalTimeSetupActivity"
        const val OPTION_ID_CALORIES_WEIGHT = 2
        /**
         * The key is private, so the weight extra can only be supplied through the start methods
         * below.
         */
        private const val WEIGHT_KEY = "weight_value"

        /**
         * The context is cast to Activity, so it must be one; request code 0 is used. The Boolean
         * arguments travel as Serializable, so nulls can be passed.
         */
        @JvmStatic
        fun start(context: Context, isInEditMode: Boolean?, weight: String?, openedFromGoals: Boolean?) {

            val intent = Intent(context, GoalTimeSetupActivity::class.java)
            intent.putExtra(WEIGHT_KEY, weight)
            intent.putExtra(CaloriesManager.OPENED_FROM_GOALS_KEY, openedFromGoals as Serializable?)
            intent.putExtra(CaloriesManager.EDIT_MODE_KEY, isInEditMode as Serializable?)
            (context as Activity).startActivityForResult(intent, 0)
        }

        /**
         * Used by the IHR flow. It sets the IHR and view-visibility flags instead of the edit and
         * goals flags.
         */
        @JvmStatic
        fun start(context: Context, weight: String?, openedFromIHR: Boolean?, showCholestrolView: Boolean?, showSodiumView: Boolean?) {
            val intent = Intent(context, GoalTimeSetupActivity::class.java)
            intent.putExtra(WEIGHT_KEY, weight)
            intent.putExtra(CaloriesManager.OPENED_FROM_IHR, openedFromIHR as Serializable?)
            intent.putExtra(CaloriesManager.SHOW_CHOLESTROL_VIEW, showCholestrolView as Serializable?)
            intent.putExtra(CaloriesManager.SHOW_SODIUM_VIEW, showSodiumView as Serializable?)
            (context as Activity).startActivityForResult(intent, 0)
        }
    }
}
