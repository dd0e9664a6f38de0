/*
 * Drives the calorie-goal step where the user confirms their current body weight and picks a
 * target weight, then sends them to the next setup screen. onCreate reads the launch flags, themes
 * the screen, shows a loading dialog and asks UserProfileRetriever for the profile. onRetrieved
 * stores the profile, fills the two option fragments, clears the dialog and binds
 * CheckInsSyncService, whose connection callback updates the profile weight and fills the
 * fragments again. Option edits flow back through onOptionValueChanged into
 * SharedPreferencesHelper and the profile repository. The Next button reads those values to choose
 * between GoalLevelSetupActivity and GoalTimeSetupActivity.
 */
package com.tellalio.android.argus.calories.activity

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.net.Uri
import android.os.Bundle
import android.os.IBinder
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.tellalio.android.argus.R
import com.tellalio.android.argus.api.model.UnitsType
import com.tellalio.android.argus.api.model.UserProfile
import com.tellalio.android.argus.authentication.TestProfileRepositoryImpl
import com.tellalio.android.argus.authentication.UserProfileRetriever
import com.tellalio.android.argus.authentication.UserProfileRetriever.UserRetrieveListener
import com.tellalio.android.argus.calories.common.CaloriesManager
import com.tellalio.android.argus.calories.fragment.OnBoardingFragment
import com.tellalio.android.argus.check_ins.details.ActivityDefinitionsProvider
import com.tellalio.android.argus.check_ins.sync.CheckInsSyncService
import com.tellalio.android.argus.check_ins.sync.CheckInsSyncServiceBinder
import com.tellalio.android.argus.common.ColorUtils
import com.tellalio.android.argus.events.CleverTapEventsLogger
import com.tellalio.android.argus.fragments.OptionsFragment
import com.tellalio.android.argus.fragments.OptionsFragment.OnOptionValueChangeListener
import com.tellalio.android.argus.goals.GoalSettingFragment
import com.tellalio.android.argus.main_menu.MaterialDesignIconMap
import com.tellalio.android.argus.preferences.SharedPreferencesHelper
import com.tellalio.android.argus.settings.SettingsHelper
import com.tellalio.android.argus.utils.ContextUtils
import com.tellalio.android.argus.utils.ConvertersUtils
import com.tellalio.android.argus.utils.DialogUtils
import com.tellalio.android.argus.utils.ViewUtils
import com.tellalio.android.argus.utils.framework.DisposableActivity
import com.tellalio.android.argus.view.CenteredCustomFontView
import com.tellalio.android.argus.view.FillingView
import java.util.Objects

class GoalWeightSetupActivity : DisposableActivity(), OnOptionValueChangeListener, UserRetrieveListener {
    private var mToolbar: FillingView? = null

    /**
     * Set only in onServiceConnected and cleared in onDestroy; its service is handed to
     * SettingsHelper.updateProfileWeight.
     */
    private var mCheckInsSyncServiceBinder: CheckInsSyncServiceBinder? = null
    /**
     * Turned on right after bindService in onRetrieved, so onDestroy unbinds only when a bind was
     * actually made.
     */
    private var mServiceBound = false

    private var mSettingsHelper: SettingsHelper? = null
    private var dialogUtils: DialogUtils? = null
    private var isEditMode = false
    private var openedFromGoals = false

    /**
     * Desired weight held by the screen, seeded from preferences in onCreate and reconciled with
     * the stored value when Next is pressed.
     */
    private var weightValue: Float? = null
    private var unitsType: UnitsType? = null
    private var openedFromIHR = false
    private var showCholestrolView = false
    private var showSodiumView = false
    /**
     * Null until onRetrieved runs; the Next handler returns early while it is null, and most other
     * members dereference it with !!.
     */
    private var mUserProfile: UserProfile? = null
    private var mUserProfileRetriever: UserProfileRetriever? = null
    /**
     * Runs only after onRetrieved has created mSettingsHelper and bound the service. Because of
     * that order, the !! on the helper here relies on onRetrieved having run first.
     */
    private var mServiceConnection: ServiceConnection? = object : ServiceConnection {
        override fun onServiceConnected(componentName: ComponentName, iBinder: IBinder) {
            mCheckInsSyncServiceBinder = iBinder as CheckInsSyncServiceBinder
            val settingsHelper = mSettingsHelper
            settingsHelper!!.updateProfileWeight(mCheckInsSyncServiceBinder!!.service)
            populateValues()
            this@GoalWeightSetupActivity.dialogUtils!!.clearDialog()
        }

        override fun onServiceDisconnected(componentName: ComponentName) {
        }
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        // Reads the extras before the theme is picked, because openedFromIHR decides both the
        // theme and the toolbar colours below.
        handleExtras()
        super.onCreate(savedInstanceState)
        if (!openedFromIHR) {
            setTheme(R.style.Calories)
        } else if (openedFromIHR) {
            setTheme(R.style.InstantHeartRate)
        }
        setContentView(R.layout.fragment_goal_setup1)
        dialogUtils = DialogUtils(this)
        // This loading dialog stays up until onRetrieved or onServiceConnected calls clearDialog.
        dialogUtils!!.showLoadingDialog(this)
        val toolbarTitleTv = findViewById<TextView>(com.tellalio.android.argus.core.R.id.activity_with_fragment_toolbar_textview)
        val textView = findViewById<View>(R.id.message) as TextView
        textView.text = String.format(getString(R.string.calories_nutrition_plan), *arrayOf(getString(R.string.app_name)))
        initBackArrow()
        mToolbar = findViewById<View>(com.cyvoria.glucosebuddyfree.R.id.main_menu_toolbars) as FillingView
        mToolbar!!.visibility = View.VISIBLE
        if (!openedFromIHR) {
            toolbarTitleTv.text = resources.getString(R.string.goal_setup)
            ColorUtils.setStatusBarColor(this, ContextCompat.getColor(this, R.color.calories_statusbar_color), ContextCompat.getColor(this, R.color.calories_color))
        } else if (openedFromIHR) {
            toolbarTitleTv.text = resources.getString(R.string.ihr_goal_setup)
            ColorUtils.setStatusBarColor(this, ContextCompat.getColor(this, R.color.black), ContextCompat.getColor(this, R.color.activity_main_background))
            (findViewById<View>(R.id.setup_next) as Button).setBackgroundResource(R.drawable.rounded_blue)
        }
        mUserProfileRetriever = UserProfileRetriever()
        mUserProfileRetriever!!.setRetrieveListener(this)
        // The profile arrives asynchronously in onRetrieved; the subscription is disposed together
        // with the activity.
        disposeOnDestroy(mUserProfileRetriever!!.retrieveFromProfileRepository())
        weightValue = SharedPreferencesHelper.getCaloriesGainLossWeight()
        // Only wires the listener here; the handler ignores taps until the profile has been
        // loaded.
        nextButtonClick()
    }

    override fun onResume() {
        super.onResume()
        // Attached on every resume and detached in onDestroy, so value changes from both option
        // fragments reach onOptionValueChanged.
        setOnOptionValueChangeListenerToFragments(this)
    }

    private fun initBackArrow() {
        val back = findViewById<CenteredCustomFontView>(com.cyvoria.glucosebuddyfree.R.id.toolbar_back_arrow)
        back.text = Objects.requireNonNull(MaterialDesignIconMap.getInstance()["arrow_left"]).toString()
        back.setOnClickListener { finish() }
    }

    /**
     * Each flag keeps its default of false unless its key is present in the extras. The edit-mode
     * and opened-from-goals keys are read later, in onRetrieved.
     */
    private fun handleExtras() {
        val onlyActivityData = intent.extras
        if (onlyActivityData != null) {
            if (onlyActivityData.containsKey(CaloriesManager.OPENED_FROM_IHR)) {
                openedFromIHR = onlyActivityData.getBoolean(CaloriesManager.OPENED_FROM_IHR)
            }
            if (onlyActivityData.containsKey(CaloriesManager.SHOW_CHOLESTROL_VIEW)) {
                showCholestrolView = onlyActivityData.getBoolean(CaloriesManager.SHOW_CHOLESTROL_VIEW)
            }
            if (onlyActivityData.containsKey(CaloriesManager.SHOW_SODIUM_VIEW)) {
                showSodiumView = onlyActivityData.getBoolean(CaloriesManager.SHOW_SODIUM_VIEW)
            }
        }
    }

    private fun nextButtonClick() {
        findViewById<View>(R.id.setup_next).setOnClickListener {
            if (mUserProfile == null) return@setOnClickListener
            // A null or zero profile weight skips the whole branch and falls through to the
            // confirm-body-weight alert at the end of the handler.
            if (mUserProfile!!.weight != null && mUserProfile!!.weight != 0.0) {
                // If the stored desired weight is 0 (onRetrieved resets it when the profile had no
                // weight), the screen's own value is written back. Otherwise the stored value
                // wins, because option edits write only to preferences.
                if (weightValue!! > 0.0f && SharedPreferencesHelper.getCaloriesGainLossWeight() == 0.0f) {
                    SharedPreferencesHelper.setCaloriesGainLoseWeight(weightValue!!)
                } else {
                    weightValue = SharedPreferencesHelper.getCaloriesGainLossWeight()
                }
                // When the desired weight equals the current one, there is no weight change, so
                // the flow goes straight to level setup. For example, profile 80.0 and stored 80.0
                // go to GoalLevelSetupActivity, while stored 75.0 goes to GoalTimeSetupActivity.
                // The comparison is done in Float.
                if (weightValue == mUserProfile!!.weight?.toFloat() && openedFromIHR) {
                    GoalLevelSetupActivity.start(this@GoalWeightSetupActivity, openedFromIHR, showCholestrolView, showSodiumView)
                } else if (weightValue == mUserProfile!!.weight?.toFloat() && !openedFromIHR) {
                    // With no weight to gain or lose, the weekly calorie target is reset to 0
                    // before level setup on the non-IHR path.
                    SharedPreferencesHelper.setCaloriesPerWeek(0.0f)
                    GoalLevelSetupActivity.start(this@GoalWeightSetupActivity, isEditMode, openedFromGoals)
                } else if (openedFromIHR) {
                    // The time screen receives the current weight as text, formatted by
                    // Double.toString, for example "80.0".
                    GoalTimeSetupActivity.start(this@GoalWeightSetupActivity, mUserProfile!!.weight.toString(),
                        openedFromIHR, showCholestrolView, showSodiumView)
                } else {
                    GoalTimeSetupActivity.start(this@GoalWeightSetupActivity, isEditMode, mUserProfile!!.weight.toString(),
                        openedFromGoals)
                }
                // Runs after the next screen has been started, on every branch, and saves the
                // desired weight as a weight goal for the loaded profile.
                val activityDefinition = ActivityDefinitionsProvider.getInstance().getActivityForType("weight", null)
                GoalSettingFragment.save(weightValue!!.toDouble(), activityDefinition, false, mUserProfile)
                CleverTapEventsLogger().logEvent("Calories Goal Setup - Current and Desired Weight")
                return@setOnClickListener
            }
            dialogUtils!!.showAlertDialog(getString(R.string.confirm_body_weight), this@GoalWeightSetupActivity)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Passes a close-all result back to the caller and finishes, so a whole chain of setup
        // screens can unwind at once.
        if (resultCode == CaloriesManager.RESULT_CLOSE_ALL) {
            setResult(CaloriesManager.RESULT_CLOSE_ALL)
            finish()
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onDestroy() {
        // Detaches the listener from both fragments before tearing down the helpers that
        // onOptionValueChanged and onOptionValueLaunchUri use.
        setOnOptionValueChangeListenerToFragments(null)
        // bindService is only called from onRetrieved, which records the binding, so unbinding
        // is tied to that state.
        if (mServiceConnection != null && mServiceBound) {
            unbindService(mServiceConnection!!)
        }
        mServiceConnection = null
        mCheckInsSyncServiceBinder = null
        mUserProfileRetriever = null
        mSettingsHelper = null
        super.onDestroy()
    }

    /**
     * Called from both onRetrieved and onServiceConnected. fragment_setup_weight gets the
     * current-weight option and fragment_setup_new_weight gets the desired-weight option, each
     * only if that fragment is present.
     */
    private fun populateValues() {
        val calGainedFragment = supportFragmentManager.findFragmentById(R.id.fragment_setup_weight) as OnBoardingFragment?
        val weightFragment = supportFragmentManager.findFragmentById(R.id.fragment_setup_new_weight) as OnBoardingFragment?
        if (calGainedFragment != null) {
            addWeightCalories(calGainedFragment)
        }
        if (weightFragment != null) {
            addWeight(weightFragment)
        }
    }

    private fun setOnOptionValueChangeListenerToFragmentWithId(optionFragmentId: Int, listener: OnOptionValueChangeListener?) {
        val optionsFragment = supportFragmentManager.findFragmentById(optionFragmentId) as OptionsFragment?
        optionsFragment?.setOnOptionValueChangeListener(listener)
    }

    private fun setOnOptionValueChangeListenerToFragments(listener: OnOptionValueChangeListener?) {
        setOnOptionValueChangeListenerToFragmentWithId(R.id.fragment_setup_weight, listener)
        setOnOptionValueChangeListenerToFragmentWithId(R.id.fragment_setup_new_weight, listener)
    }

    /**
     * Shows the profile's current weight under OPTION_ID_PERSONAL_WEIGHT_CALORIES, using the
     * converter for the profile's units. If the weight is null, a fixed fallback is shown and the
     * stored desired weight is reset to 0.
     */
    private fun addWeightCalories(settingsFragment: OnBoardingFragment) {
        var weight = mUserProfile!!.weight
        if (weight == null) {
            weight = 68.05
            SharedPreferencesHelper.setCaloriesGainLoseWeight(0.0f)
        }
        val weightUnit = ConvertersUtils.getWeightConverter(unitsType)
        settingsFragment.addOptionWithNumberValueCalories(
            GoalWeightSetupActivity.OPTION_ID_PERSONAL_WEIGHT_CALORIES, true, true, getString(R.string.activity_settings_option_weight_title),
            weight, 40.0, 0.0, 398.0,
            ViewUtils.fractionDigitsToFractionRange(1), null, weightUnit, null, null, false)
    }

    /**
     * Shows the desired weight under OPTION_ID_CHANGE_CALORIES_WEIGHT. A stored value of 0 is
     * treated as unset and seeded from the profile weight. For example, a stored 0 with a profile
     * weight of 72.5 shows 72.5 and also stores 72.5.
     */
    private fun addWeight(fragment: OnBoardingFragment) {
        var weightValue = SharedPreferencesHelper.getCaloriesGainLossWeight()
        val profileWeight = mUserProfile!!.weight!!.toFloat()
        if (weightValue == 0.0f) {
            weightValue = if (mUserProfile!!.weight != null) profileWeight else 68.05f
            SharedPreferencesHelper.setCaloriesGainLoseWeight(weightValue)
        }
        val weightUnit = ConvertersUtils.getWeightConverter(unitsType)
        fragment.addOptionWithNumberValueCalories(
            GoalWeightSetupActivity.OPTION_ID_CHANGE_CALORIES_WEIGHT, true, true, getString(R.string.activity_settings_option_weight_title),
            weightValue.toDouble(), 40.0, 0.0, 398.0,
            ViewUtils.fractionDigitsToFractionRange(1), null, weightUnit, null, null, false)
    }

    /**
     * A desired-weight edit goes only to preferences, and a current-weight edit goes into the
     * profile object. After the when block, the profile is pushed to TestProfileRepositoryImpl for
     * every option id, including unmatched ones.
     */
    override fun onOptionValueChanged(fragment: OptionsFragment, optionId: Int, fromValue: Any?, toValue: Any?) {
        when (optionId) {
            GoalWeightSetupActivity.OPTION_ID_CHANGE_CALORIES_WEIGHT -> {
                val newCalsWeight = toValue as Double // always update calories weight value
                SharedPreferencesHelper.setCaloriesGainLoseWeight(newCalsWeight.toFloat())
            }
            GoalWeightSetupActivity.OPTION_ID_PERSONAL_WEIGHT_CALORIES -> {
                val weight = toValue as Double
                // Comparing against the profile's Double avoids rewriting an unchanged weight. The
                // repository update below still runs either way.
                if (weight != mUserProfile!!.weight) {
                    mUserProfile!!.weight = weight
                }
            }
        }
        TestProfileRepositoryImpl.updateUser(mUserProfile!!)
    }

    override fun onOptionValueLaunchUri(fragment: OptionsFragment, optionId: Int, uri: Uri): Boolean {
        // Delegates to SettingsHelper, which exists only after onRetrieved has run.
        return mSettingsHelper!!.onOptionValueLaunchUri(fragment, optionId, uri)
    }

    override fun onRetrieved(userProfile: UserProfile) {
        // Ignores a late result if the activity is already finishing or gone.
        if (ContextUtils.isGoneOrFinishing(this)) return
        mUserProfile = userProfile
        // A missing weight is replaced with a fixed fallback, and the stored desired weight is
        // reset to 0. Later code can then treat 0 as "not chosen" and the profile weight as always
        // present.
        if (mUserProfile!!.weight == null) {
            mUserProfile!!.weight = 68.05
            SharedPreferencesHelper.setCaloriesGainLoseWeight(0.0f)
        }
        mSettingsHelper = SettingsHelper(userProfile, this)
        // Uses the profile weight as the desired weight when nothing was stored. For example, a
        // stored 0 and a profile weight of 90.0 give weightValue 90.0.
        if (weightValue == 0.0f) {
            weightValue = if (mUserProfile!!.weight != null) mUserProfile!!.weight!!.toFloat() else 68.05f
        }
        val bundle = intent.extras
        if (bundle != null) {
            // Keys that are absent read as false, so a launch through the IHR overload of start
            // leaves both flags false.
            isEditMode = bundle.getBoolean(CaloriesManager.EDIT_MODE_KEY)
            openedFromGoals = bundle.getBoolean(CaloriesManager.OPENED_FROM_GOALS_KEY)
        }
        unitsType = mUserProfile?.units ?: UnitsType.DEFAULT
        populateValues()
        dialogUtils!!.clearDialog()
        TestProfileRepositoryImpl.updateUser(mUserProfile!!)
        // Bound only once the profile and mSettingsHelper exist, because the connection callback
        // depends on both.
        bindService(Intent(this, CheckInsSyncService::class.java), mServiceConnection!!, Context.BIND_AUTO_CREATE or Context.BIND_ABOVE_CLIENT or Context.BIND_IMPORTANT)
        mServiceBound = true
    }

    companion object {
        /**
         * Option ids passed to the fragments and matched again in onOptionValueChanged.
         */
        const val OPTION_ID_CHANGE_CALORIES_WEIGHT = 257
        const val OPTION_ID_PERSONAL_WEIGHT_CALORIES = 513

        @JvmStatic
        fun start(context: Context, isInEditMode: Boolean?, openedFromGoals: Boolean?) {
            val intent = Intent(context, GoalWeightSetupActivity::class.java)
            intent.putExtra(CaloriesManager.OPENED_FROM_GOALS_KEY, openedFromGoals)
            intent.putExtra(CaloriesManager.EDIT_MODE_KEY, isInEditMode)
            // FLAG_ACTIVITY_NEW_TASK lets these launchers start the screen from a Context that is
            // not an Activity.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(intent)
        }

        @JvmStatic
        fun start(context: Context, openedFromIHR: Boolean?) {
            val intent = Intent(context, GoalWeightSetupActivity::class.java)
            intent.putExtra(CaloriesManager.OPENED_FROM_IHR, openedFromIHR)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(intent)
        }

        @JvmStatic
        fun start(context: Context, openedFromIHR: Boolean?, showCholestrolView: Boolean?, showSodiumView: Boolean?) {
            val intent = Intent(context, GoalWeightSetupActivity::class.java)
            intent.putExtra(CaloriesManager.OPENED_FROM_IHR, openedFromIHR)
            intent.putExtra(CaloriesManager.SHOW_CHOLESTROL_VIEW, showCholestrolView)
            intent.putExtra(CaloriesManager.SHOW_SODIUM_VIEW, showSodiumView)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(intent)
        }
    }
}
