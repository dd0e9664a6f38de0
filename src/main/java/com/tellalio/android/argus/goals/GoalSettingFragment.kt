/*
 * Shows and edits the goal for one activity type. onCreate resolves the activity definition and
 * the IHR styling flag, and onResume asks for the current user profile. The asynchronous
 * onRetrieved callback then stores the profile, reads the current goal value and builds the views.
 * Weight and consumed-calories goals get a centre text view that opens a number picker or another
 * activity. Every other type gets a dotted seek bar whose positions map to the descriptor's raw
 * values. mCurrentValue carries the chosen value between these paths, and the companion save
 * writes it when the user picks a value and again on pause.
 */
package com.tellalio.android.argus.goals

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import android.widget.SeekBar.OnSeekBarChangeListener
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.tellalio.android.argus.R
import com.tellalio.android.argus.api.model.ActivityDefinition
import com.tellalio.android.argus.api.model.UnitsType
import com.tellalio.android.argus.api.model.UserProfile
import com.tellalio.android.argus.api.model.ValueDefinition.ValueType
import com.tellalio.android.argus.authentication.TestProfileRepositoryImpl
import com.tellalio.android.argus.authentication.UserProfileRetriever
import com.tellalio.android.argus.authentication.UserProfileRetriever.UserRetrieveListener
import com.tellalio.android.argus.calories.activity.GoalWeightSetupActivity
import com.tellalio.android.argus.calories.common.CaloriesManager
import com.tellalio.android.argus.check_ins.details.ActivityDefinitionsProvider
import com.tellalio.android.argus.events.CleverTapEventsLogger
import com.tellalio.android.argus.fragments.NumberPickerDialogFragment
import com.tellalio.android.argus.fragments.NumberPickerDialogFragment.OnValueSetListener
import com.tellalio.android.argus.utils.ConvertersUtils
import com.tellalio.android.argus.utils.NumberFormatUtils
import com.tellalio.android.argus.utils.framework.DisposableFragment
import com.tellalio.android.argus.utils.units_converts.UnitsConverter
import com.tellalio.android.argus.view.customseekbar.DottedSeekBar
import kotlin.math.pow

/**
 * Fragment responsible of displaying Goals creation screen
 */
class GoalSettingFragment : DisposableFragment(),
    OnValueSetListener, UserRetrieveListener {

    /**
     * Set in onCreate and never reassigned; every goal-type check and goal key is derived from it.
     */
    private lateinit var mActivityDefinition: ActivityDefinition
    /**
     * Assigned in onViewCreated, which runs before onResume can deliver a profile, so initSeekbar
     * can use it safely.
     */
    private lateinit var mDottedSeekBar: DottedSeekBar
    private var mWeight: TextView? = null
    /**
     * Set in onRetrieved; its rawValues define the seek bar range and the values the knob can snap
     * to.
     */
    private var mGoalDescriptor: GoalDescriptor? = null
    /**
     * Only valid after onRetrieved; unitConverter, currentUnitType and save all read it, and
     * onPause checks isInitialized before using it.
     */
    private lateinit var mUserProfile: UserProfile
    private var mOpenedFromIHR = false
    /**
     * Always held in SI units (kilograms for weight); the value is converted to imperial only for
     * display in the picker.
     */
    var mCurrentValue = 0.0

    private val goalsService: GoalsService = GoalsService.Default()

    override fun onValueSet(fragment: NumberPickerDialogFragment, value: Double) {
        //Weight can only be set in KG.
        mCurrentValue = value
        // The picker returns the value in the user's units, so imperial input is converted back to
        // SI before it is stored.
        val unitConverter = unitConverter
        if (UnitsType.IMPERIAL == currentUnitType) {
            mCurrentValue = unitConverter.convertToSIUnits(mCurrentValue)
        }

        //Set text view for center of goal setting fragment
        setCurrentValueToCenterTextview()
        // valueChangedByUser = true makes save write the goal even when it equals the stored value
        // or is zero.
        save(mCurrentValue, mActivityDefinition, true, mUserProfile)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The IHR flag is read from the fragment arguments, or else from the host activity's intent
        // extras. It stays false when the key is missing.
        val args = arguments?.takeIf { it.containsKey(CaloriesManager.OPENED_FROM_IHR) }
            ?: requireActivity().intent.extras
        if (args != null) {
            if (args.containsKey(CaloriesManager.OPENED_FROM_IHR)) {
                mOpenedFromIHR = args.getBoolean(CaloriesManager.OPENED_FROM_IHR)
            }
        }
        super.onCreate(savedInstanceState)
        // requireArguments throws if the fragment was created without newInstance.
        val type = requireArguments().getString(ACTIVITY_TYPE_EXTRA_KEY)
        val subtype = requireArguments().getString(ACTIVITY_SUBTYPE_EXTRA_KEY)
        // The !! throws when the provider has no definition for this type/subtype pair.
        mActivityDefinition =
            ActivityDefinitionsProvider.getInstance().getActivityForType(type, subtype)!!
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        return layoutInflater.inflate(R.layout.fragment_goal_setting, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mDottedSeekBar = view.findViewById(R.id.fragment_goal_setting_dottedseekbar)
        // Must run before onRetrieved calls initSeekbar, so the bar already knows which styling to
        // use when captions and numbers are set.
        mDottedSeekBar.openedFrom(mOpenedFromIHR)
        mWeight = view.findViewById(R.id.fragment_goal_setting_weigth_value)
    }

    override fun onResume() {
        // Each resume starts a new profile retrieval, and each result rebuilds the views and
        // listeners through onRetrieved.
        super.onResume()

        //Retrieve corresponding user profile
        val retriever = UserProfileRetriever()
        retriever.setRetrieveListener(this)
        val disposable = retriever.retrieveCurrentProfile()
        // Tying the subscription to detach keeps a late onRetrieved from running against a
        // fragment that has been detached.
        disposeOnDetach(disposable)
    }

    override fun onPause() {
        // Saves with valueChangedByUser = false, so leaving the screen only persists a value that
        // differs from the stored goal. It is skipped until onRetrieved has set mUserProfile.
        if (::mUserProfile.isInitialized) {
            save(mCurrentValue, mActivityDefinition, false, mUserProfile)
        }
        super.onPause()
    }

    /**
     *
     * WARNING: SHOULD BE CALLED ONLY AFTER THE USER PROFILE WAS RETRIEVED.
     */
    private fun initSeekbar() {
        // If no descriptor was found the block is skipped, but the touch listener below is still
        // installed.
        mGoalDescriptor?.run {
            // Progress values 0..max index rawValues directly. With five raw values, max is 4 and
            // progress 2 selects rawValues[2].
            mDottedSeekBar.max = rawValues.size - 1
            mDottedSeekBar.setDotsPosition(getDotsPositions())
            if (mOpenedFromIHR) {
                mDottedSeekBar.setCaptions(
                    getCaptions(resources),
                    mOpenedFromIHR
                )
                mDottedSeekBar.setNumbers(getNumbers(), mOpenedFromIHR)
            } else {
                mDottedSeekBar.setCaptions(getCaptions(resources))
                mDottedSeekBar.setNumbers(getNumbers())
            }

            // An existing goal hides the knob first; setKnobDefaultPosition shows it again only if
            // the goal equals one of the raw values.
            if (goalsService.isGoalSet(mActivityDefinition)) {
                //GoalSet? hide the Knob and set position for seekbar depending
                //on round value from mGoalDescriptor
                val currentGoal = goalsService.getValue(mActivityDefinition, mUserProfile)
                mDottedSeekBar.hideKnob()
                setKnobDefaultPosition(currentGoal)
            } else {
                // A drink type with a subtype other than water falls through the checks below to
                // the final else and keeps the knob hidden.
                if (mActivityDefinition.type.equals(
                        "drink",
                        ignoreCase = true
                    )
                ) {
                    if (mActivityDefinition.subtype.equals(
                            "water",
                            ignoreCase = true
                        )
                    ) {
                        //Water? Default is 8
                        val goal = goalsService.getGoalForType(
                            "drink",
                            "water"
                        )
                        // A stored drink-water goal wins over the default of 8. Either value is
                        // written back at once, so the goal counts as set on the next visit.
                        val defaultGoalValue = goal?.value ?: 8.0
                        goalsService.addGoal("drink-water", defaultGoalValue)
                        setKnobDefaultPosition(defaultGoalValue)
                        // Leaves only the run block, so the seek bar listener below is still
                        // attached.
                        return@run
                    }
                }
                if (mActivityDefinition.type.equals(
                        "sleepreport",
                        ignoreCase = true
                    )
                ) {
                    //Sleep? Default is 8
                    val goal = goalsService.getGoalForType(
                        "sleepreport",
                        null
                    )
                    // Same pattern as water: keep any stored sleep goal, otherwise use 8, and
                    // persist the result immediately.
                    val defaultGoalValue = goal?.let {
                        it.value
                    } ?: 8.0
                    goalsService.addGoal("sleepreport", defaultGoalValue)
                    setKnobDefaultPosition(defaultGoalValue)
                } else if (mActivityDefinition.type.equals(
                        "steps",
                        ignoreCase = true
                    )
                ) {
                    //Steps? Default is 10000
                    val goal = goalsService.getGoalForType(
                        "steps",
                        null
                    )
                    // A stored steps goal is kept; otherwise the default of 10000 is stored.
                    val defaultGoalValue = goal?.let {
                        it.value
                    } ?: 10000.0
                    goalsService.addGoal("steps", defaultGoalValue)
                    setKnobDefaultPosition(defaultGoalValue)
                } else {
                    // Types with no built-in default start with no selection until the user
                    // touches the bar.
                    mDottedSeekBar.hideKnob()
                }
            }
        }
        // Dragging does not update the value; only the final position on release is read.
        mDottedSeekBar.setOnSeekBarChangeListener(object : OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
                // Makes the knob visible even when it was hidden because no goal matched a raw
                // value.
                mDottedSeekBar.showKnob()
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                // Fetches the descriptor again from the provider instead of using mGoalDescriptor;
                // if either lookup returns null, mCurrentValue stays unchanged.
                val rawValues = GoalsDescriptorProvider.getInstance(
                    mUserProfile
                )
                    ?.run {
                        getDescriptor(mActivityDefinition.type)?.rawValues
                    }
                if (rawValues != null) {
                    // The value is only kept in memory here. It is persisted by onPause, where
                    // save writes it only if it is non-zero and differs from the stored goal.
                    mCurrentValue = rawValues[seekBar.progress].toDouble()
                }
            }
        })
    }

    private fun setKnobDefaultPosition(goal: Double?) {
        // Linear search for the first raw value equal to the goal. The goal must be non-null
        // whenever rawValues is non-empty.
        for (i in mGoalDescriptor!!.rawValues.indices) {
            val descriptor = mGoalDescriptor
            // Compares in Float precision. A goal of 10000.0 matches a raw value of 10000f, while
            // a value between two steps matches nothing and leaves progress and knob unchanged.
            if (descriptor != null && descriptor.rawValues[i] == goal!!.toFloat()) {
                mDottedSeekBar.showKnob()
                mDottedSeekBar.progress = i
                return
            }
        }
    }

    private fun initRemoveButton(root: View?) {
        // The click handler below is attached to the button even though it starts hidden.
        val removeButton = root!!.findViewById<View>(R.id.fragment_goal_setting_remove_goal)
        removeButton.visibility = View.GONE
        removeButton.setOnClickListener { 
            //Remove corresponding goal from user profile and hide Knob/set Knob to 0th (smallest item)
            mDottedSeekBar.hideKnob()
            // Progress 0 is the smallest raw value, matching the hidden-knob "no goal" look.
            mDottedSeekBar.progress = 0
            // Removes the goal only from the in-memory profile; what is persisted afterwards
            // depends on the save done in onPause.
            mUserProfile.removeGoal(goalsService.buildGoalKey(mActivityDefinition))
            // The centre text below shows this fallback value, not the removed goal.
            mCurrentValue = goalsService.getDefaultGoalValue(mActivityDefinition, mUserProfile)
            if (isWeightGoal) {
                val unitConverter = unitConverter
                val mGoalDescriptor = GoalsDescriptorProvider.getInstance(
                    mUserProfile
                )?.getDescriptor(mActivityDefinition.type)
                // Looks up its own descriptor through the provider; the !! throws if the provider
                // or the descriptor is missing.
                mWeight!!.text = mGoalDescriptor!!.getFormattedValue(
                    mCurrentValue,
                    mUserProfile
                ).toString() + "" + unitConverter.unitAbbreviation()
            }
            if (isCaloriesGoal) {
                setCurrentValueToCenterTextview()
            }
        }
    }

    private fun initCenterView(root: View?) {
        //Calories and Weight goals have no seekbar
        if (usesCustomSettingView()) {
            // The seek bar is replaced by the centre weight view, so initSeekbar never runs for
            // these two goal types.
            mDottedSeekBar.visibility = View.GONE
            val information = root!!.findViewById<TextView>(R.id.fragment_goal_setting_information_textview)
            information.text = getString(
                if (isCaloriesGoal) R.string.consumed_calories_goal_caption else R.string.weight_goal_caption
            )
            val weightView = root.findViewById<View>(R.id.fragment_goal_setting_weight)
            weightView.setOnClickListener { v: View ->
                if (isWeightGoal) {
                    //To show a dialog fragment user can choose value by
                    //moving handler of NumberPickerDialogFragment right and left
                    showDialog()
                } else if (isCaloriesGoal) {
                    // For calorie goals the value is edited in another activity rather than in
                    // this fragment's picker.
                    GoalWeightSetupActivity.start(
                        v.context, false, true
                    )
                }
            }
        } else {
            // Runs initSeekbar, which needs the profile and mGoalDescriptor already set by
            // onRetrieved.
            initSeekbar()
            root!!.findViewById<View>(R.id.fragment_goal_setting_weight).visibility = View.GONE
        }
    }

    private fun initDescriptions(root: View?) {
        val goalDefinition = mActivityDefinition.goal
        // Activity definitions without goal metadata keep whatever title and description the
        // layout provides.
        if (goalDefinition != null) {
            //set action text, short long description
            val title = root!!.findViewById<TextView>(R.id.fragment_goal_setting_title)
            val description = root.findViewById<TextView>(R.id.fragment_goal_setting_description_long)
            title.text = goalDefinition.callToAction
            description.text = goalDefinition.longDescription
            // IHR styling only recolours the text; the content is the same.
            if (mOpenedFromIHR) {
                title.setTextColor(
                    ContextCompat.getColor(
                        requireActivity(),
                        R.color.white
                    )
                )
                description.setTextColor(
                    ContextCompat.getColor(
                        requireActivity(),
                        R.color.user_details_gray
                    )
                )
            }
        }
    }

    private val isWeightGoal: Boolean
        private get() {
            // True if any value definition is of WEIGHT type; null or empty definitions mean a
            // non-weight goal.
            val definitions = mActivityDefinition.valueDefinitions
            if (definitions != null) {
                for (d in definitions) {
                    if (ValueType.WEIGHT == d.valueType) {
                        return true
                    }
                }
            }
            return false
        }

    private fun showDialog() {
        val definitions = mActivityDefinition.valueDefinitions
        val unitsType = mUserProfile.unitsOrDefault
        if (definitions != null) {
            // A dialog is shown for every WEIGHT definition in the list, so normally exactly one.
            for (d in definitions) {
                if (ValueType.WEIGHT == d.valueType) {
                    val minimumValue = d.minimumValue
                    // The upper bound is lowered by one. For min 30 and max 250 the picker tops
                    // out at 249; for min 30 and max 31, maximumValue is 30, which is not above
                    // min, so adjustedMax becomes 31.
                    val maximumValue = d.maximumValue - 1
                    //Set Maximum value a little greater than minimum
                    val adjustedMax = if (maximumValue > minimumValue) maximumValue else minimumValue + 1

                    //Convert Weight Value To Current Measurement Units
                    val converter = ConvertersUtils.getWeightConverter(unitsType)
                    // mCurrentValue is kept in SI, so it is used as is for metric users.
                    var centerValueDisplayed = mCurrentValue
                    if (currentUnitType == UnitsType.IMPERIAL) {
                        // The dialog starts on the value in the user's units, and the bounds are
                        // converted to the same units.
                        centerValueDisplayed = converter.convertFromSIUnits(mCurrentValue)
                    }
                    //Show dialog
                    val dialogFragment = NumberPickerDialogFragment.newInstance(
                        this,
                        false,
                        centerValueDisplayed,
                        if (currentUnitType == UnitsType.IMPERIAL) converter.convertFromSIUnits(minimumValue) else minimumValue,
                        if (currentUnitType == UnitsType.IMPERIAL) converter.convertFromSIUnits(adjustedMax) else adjustedMax,
                        converter.unitAbbreviation(),
                        fractionDigitsToFractionRange(d.fractionDigitsCount),
                        ","
                    )
                    // Makes sure the dialog fragment has a non-null arguments Bundle before it is
                    // shown.
                    var args = dialogFragment.arguments
                    if (args == null) {
                        args = Bundle()
                    }
                    dialogFragment.arguments = args
                    // The child fragment manager ties the dialog to this fragment, and the result
                    // comes back through onValueSet on this instance.
                    dialogFragment.show(childFragmentManager, dialogFragment.javaClass.simpleName)
                }
            }
        }
    }

    private val isCaloriesGoal: Boolean
        /**
         * Case-insensitive, so "ConsumedCalories" also counts.
         */
        private get() = mActivityDefinition.type.equals("consumedcalories", ignoreCase = true)

    private fun usesCustomSettingView(): Boolean {
        // These two types replace the seek bar with the tappable centre value; see initCenterView.
        return isCaloriesGoal || isWeightGoal
    }

    /**
     * Needs both the profile and the inflated view; mWeight!! throws if the view is gone. Goals
     * that are neither weight nor calories leave the text unchanged.
     */
    private fun setCurrentValueToCenterTextview() {
        val converter = unitConverter
        val mPresenter = GoalsDescriptorProvider.getInstance(
            mUserProfile
        )
        val descriptor = mPresenter?.getDescriptor(
            mActivityDefinition.type
        )
        if (isWeightGoal) {
            // Weight text is the descriptor's formatting of the SI value followed by the unit
            // abbreviation for the user's units.
            mWeight!!.text = descriptor!!.getFormattedValue(
                mCurrentValue,
                mUserProfile
            ).toString() + "" + converter.unitAbbreviation()
        } else if (isCaloriesGoal) {
            // Calories use a format string resource and the single-argument formatter, with no
            // unit conversion.
            mWeight!!.text = getString(R.string.consumed_calories_goal_format, descriptor!!.getFormattedValue(mCurrentValue))
        }
    }

    private val unitConverter: UnitsConverter
        /**
         * Always a weight converter, chosen by the profile's unit system.
         */
        private get() = ConvertersUtils.getWeightConverter(currentUnitType)

    private val currentUnitType: UnitsType
        /**
         * Throws UninitializedPropertyAccessException before onRetrieved has set mUserProfile.
         */
        private get() = mUserProfile.unitsOrDefault

    override fun onRetrieved(userProfile: UserProfile) {
        // Must be assigned first, because every step below reads the profile directly or through
        // unitConverter.
        mUserProfile = userProfile
        mCurrentValue = goalsService.getValue(mActivityDefinition, mUserProfile)
        // The descriptor must exist before initCenterView, and the !! throws when the provider or
        // the descriptor is null.
        mGoalDescriptor = GoalsDescriptorProvider.getInstance(
            mUserProfile
        )?.getDescriptor(
            mActivityDefinition.type
        )!!
        setCurrentValueToCenterTextview()
        // Gets view rather than the onViewCreated argument; each helper dereferences it with !!.
        initRemoveButton(view)
        initDescriptions(view)
        // Runs last, so the centre text and descriptions are set before the seek bar or picker is
        // wired.
        initCenterView(view)
    }

    companion object {
        private const val ACTIVITY_TYPE_EXTRA_KEY = "ACTIVITY_TYPE_EXTRA_KEY"
        private const val ACTIVITY_SUBTYPE_EXTRA_KEY = "ACTIVITY_SUBTYPE_EXTRA_KEY"

        /**
         * @param type       - activity type
         * @param subtype    - activity subtype
         * @return new Goal Setting Fragment
         */
        fun newInstance(type: String?, subtype: String?): GoalSettingFragment {
            // Without an IHR flag in the arguments, onCreate reads the flag from the host
            // activity's intent instead.
            val args = Bundle()
            args.putString(ACTIVITY_TYPE_EXTRA_KEY, type)
            args.putString(ACTIVITY_SUBTYPE_EXTRA_KEY, subtype)
            val f = GoalSettingFragment()
            f.arguments = args
            return f
        }

        @JvmStatic
        fun newInstance(
            type: String?, subtype: String?,
            openedFromIHR: Boolean
        ): GoalSettingFragment {
            val args = Bundle()
            args.putString(ACTIVITY_TYPE_EXTRA_KEY, type)
            args.putString(ACTIVITY_SUBTYPE_EXTRA_KEY, subtype)
            // Stored in the arguments, so onCreate finds it there before it looks at the activity
            // intent.
            args.putBoolean(CaloriesManager.OPENED_FROM_IHR, openedFromIHR)
            val f = GoalSettingFragment()
            f.arguments = args
            return f
        }

        private fun fractionDigitsToFractionRange(fractionDigits: Int): Int {
            // Returns 10 to the power fractionDigits (for example 2 gives 100); zero or negative
            // gives 0.
            return if (fractionDigits > 0) 10.0.pow(fractionDigits.toDouble()).toInt() else 0
        }

        /**
         * Save entered goal values into user profile
         * @param value
         */
        @JvmStatic
        fun save(
            value: Double,
            activityDefinition: ActivityDefinition?,
            valueChangedByUser: Boolean,
            userProfile: UserProfile?
        ) {
            val goalsService = GoalsService.Default()
            // A user edit always saves. Otherwise a value of 0.0 is never saved, and a value equal
            // to the stored goal is skipped. For example, on pause with 8.0 stored, 8.0 is skipped
            // and 10.0 is written.
            if (valueChangedByUser || value != 0.0) {
                if (valueChangedByUser || value != goalsService.getValue(
                        activityDefinition!!,
                        userProfile
                    )
                ) {
                    //put goal into profile
                    val goalsKey = goalsService.buildGoalKey(activityDefinition!!)
                    // Writes through GoalsService first; the profile object passed in is then
                    // refreshed from the repository.
                    goalsService.addGoal(goalsKey, value)
                    // The cache put the goals into the stored profile; this copy still holds the old ones.
                    userProfile!!.setGoals(TestProfileRepositoryImpl.getUser().blockingGet().getGoals())
                    // Persists the profile with the refreshed goal set.
                    TestProfileRepositoryImpl.updateUser(userProfile!!)

                    //turn off the goal animation
                    GoalsDatabase.getInstance()!!.setAnimation(goalsKey, false)
                }
            }
            // Profile analytics are sent on every call that has a profile, even when nothing was
            // saved.
            if (userProfile != null) {
                logCleverTapUserProfile(userProfile)
            }
        }

        private fun logCleverTapUserProfile(userProfile: UserProfile) {
            val eventsLogger = CleverTapEventsLogger()
            val numberFormat = NumberFormatUtils.newInstance()
            // The weight goal is reported with at most one fraction digit.
            numberFormat.maximumFractionDigits = 1
            if (userProfile.containsGoal("weight")) {
                val weightGoal = userProfile.getGoal("weight")
                val value = weightGoal!!.value
                // Missing, zero or negative weight goals are not reported.
                if (value != null && value > 0) {
                    val formattedWeightGoalValue = numberFormat.format(value)
                    eventsLogger.logProfile("Weight Goal", formattedWeightGoalValue)
                }
            }
            if (userProfile.weight != null) {
                // The current weight is sent as its toString form, without the one-digit
                // formatting used for the goal.
                eventsLogger.logProfile("Weight", userProfile.weight.toString())
            }
        }
    }
}
