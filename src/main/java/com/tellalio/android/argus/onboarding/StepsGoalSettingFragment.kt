/*
 * Lets the user pick a goal value for one activity, chosen from the type and subtype passed in the
 * fragment arguments. onCreate reads the opened-from flag and resolves the activity definition.
 * onResume starts a profile fetch, and onRetrieved then stores the profile, the stored goal value
 * and the goal descriptor before building the remove button, the descriptions and the center view.
 * Weight and consumed-calories goals use a text view: weight values come from a number picker
 * dialog and are saved at once. Other goals use a dotted seek bar, whose value is saved in
 * onPause. mCurrentValue, mUserProfile and mActivityDefinition are shared by all these paths, and
 * most handlers expect onRetrieved to have run first.
 */
package com.tellalio.android.argus.onboarding

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.tellalio.android.argus.R
import com.tellalio.android.argus.api.model.ActivityDefinition
import com.tellalio.android.argus.api.model.UnitsType
import com.tellalio.android.argus.api.model.UserProfile
import com.tellalio.android.argus.api.model.ValueDefinition
import com.tellalio.android.argus.authentication.UserProfileRetriever
import com.tellalio.android.argus.calories.activity.GoalWeightSetupActivity
import com.tellalio.android.argus.calories.common.CaloriesManager
import com.tellalio.android.argus.check_ins.details.ActivityDefinitionsProvider
import com.tellalio.android.argus.fragments.NumberPickerDialogFragment
import com.tellalio.android.argus.goals.GoalDescriptor
import com.tellalio.android.argus.goals.GoalsDatabase
import com.tellalio.android.argus.goals.GoalsDescriptorProvider
import com.tellalio.android.argus.goals.GoalsService
import com.tellalio.android.argus.utils.ConvertersUtils
import com.tellalio.android.argus.utils.framework.DisposableFragment
import com.tellalio.android.argus.utils.units_converts.UnitsConverter
import com.tellalio.android.argus.view.customseekbar.DottedSeekBar
import com.facebook.appevents.AppEventsLogger

import kotlin.math.pow

/**
 * Acts as the listener for both the number picker dialog and the profile fetch, and both callbacks
 * write into mCurrentValue.
 */
class StepsGoalSettingFragment : DisposableFragment(), NumberPickerDialogFragment.OnValueSetListener,
    UserProfileRetriever.UserRetrieveListener {
    /**
     * Passed to the seek bar for its styling and used to switch the description text colors.
     */
    private var mOpenedFromIHR = false

    private var mActivityDefinition: ActivityDefinition? = null
    private var mUserProfile: UserProfile? = null
    /**
     * The goal value being edited, kept in SI units for weight goals. It is seeded in onRetrieved,
     * changed by the seek bar, the dialog and the remove button, and saved in onPause.
     */
    var mCurrentValue = 0.0
    /**
     * Stays null until onRetrieved runs, and initSeekbar does nothing with the bar until it is
     * set.
     */
    private var mGoalDescriptor: GoalDescriptor? = null
    private lateinit var mDottedSeekBar: DottedSeekBar
    private lateinit var mWeight: TextView
    private val goalsService: GoalsService = GoalsService.Default()

    /**
     * Starts as DEFAULT and is only replaced in onValueSet. It decides whether weight text is
     * converted and which converter unitConverter returns.
     */
    var unitsType = UnitsType.DEFAULT


    /**
     * Writes the goal under the key built from the activity definition, then turns off the
     * animation flag for that key. When valueChangedByUser is false, a value of zero or one equal
     * to the stored goal is skipped. For example, a pause with 10000.0 while the stored value is
     * 10000.0 writes nothing.
     */
    fun save(value: Double, activityDefinition: ActivityDefinition?, valueChangedByUser: Boolean, userProfile: UserProfile?) {
        val initialValue = value
        var currentValue = value
        if (!valueChangedByUser) {
            currentValue = initialValue
            if (currentValue == 0.0) {
                return
            }

            // activityDefinition must be non-null on this path, or the !! throws.
            goalsService.getValue(activityDefinition!!, userProfile).let {
                if (currentValue == it) {
                    return
                }
            }
        }

        val goalKey = goalsService.buildGoalKey(activityDefinition!!)
        goalsService.addGoal(goalKey, currentValue)
        GoalsDatabase.getInstance()!!.setAnimation(goalKey, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The flag comes from the fragment arguments when set there, otherwise from the host
        // activity's intent extras. It stays false when the key is absent. It is read before
        // super.onCreate.
        val bundle = if (arguments?.containsKey(CaloriesManager.OPENED_FROM_IHR) == true) arguments else requireActivity().intent.extras
        if (null != bundle && bundle.containsKey(CaloriesManager.OPENED_FROM_IHR)) {
            mOpenedFromIHR = bundle.getBoolean(CaloriesManager.OPENED_FROM_IHR)
        }
        super.onCreate(savedInstanceState)
        // requireArguments throws when no arguments were set, so the fragment has to be built
        // through newInstance.
        val type = requireArguments().getString(ACTIVITY_TYPE_EXTRA_KEY)
        val subtype = requireArguments().getString(ACTIVITY_SUBTYPE_EXTRA_KEY)
        mActivityDefinition = ActivityDefinitionsProvider.getInstance()
            .getActivityForType(type, subtype)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_goal_setting, container, false)
        mDottedSeekBar = view.findViewById(R.id.fragment_goal_setting_dottedseekbar)
        // The flag is handed over before any profile data exists, so the bar is styled before its
        // values are set.
        mDottedSeekBar.openedFrom(mOpenedFromIHR)
        mWeight = view.findViewById(R.id.fragment_goal_setting_weigth_value)
        return view
    }

    override fun onResume() {
        super.onResume()
        // A new fetch runs on every resume, and onRetrieved rebuilds the UI each time. The
        // subscription is disposed when the fragment detaches.
        val retriever = UserProfileRetriever()
        retriever.setRetrieveListener(this)
        disposeOnDetach(retriever.retrieveCurrentProfile())
    }

    override fun onPause() {
        // Saved as not changed by the user, so a zero value or one that matches the stored goal is
        // not written again.
        save(mCurrentValue, mActivityDefinition, false, mUserProfile)
        super.onPause()
    }

    private fun initSeekbar() {
        if (null != mGoalDescriptor) {
            val descriptor = mGoalDescriptor!!
            // The max is one less than the number of raw values, so progress maps straight to an
            // index. With five raw values the progress runs from 0 to 4.
            mDottedSeekBar.setMax(descriptor.rawValues.size - 1)
            mDottedSeekBar.setDotsPosition(descriptor.getDotsPositions())
            if (mOpenedFromIHR) {
                mDottedSeekBar.setCaptions(descriptor.getCaptions(resources), mOpenedFromIHR)
                mDottedSeekBar.setNumbers(descriptor.getNumbers(), mOpenedFromIHR)
            } else {
                mDottedSeekBar.setCaptions(descriptor.getCaptions(resources))
                mDottedSeekBar.setNumbers(descriptor.getNumbers())
            }
            // A stored goal hides the knob first, and setKnobDefaultPosition shows it again only
            // if the value matches a raw value. Otherwise the drink/water, sleepreport and steps
            // types get a default goal written at once, under a literal key and not one from
            // buildGoalKey.
            if (goalsService.isGoalSet(mActivityDefinition!!)) {
                val value = goalsService.getValue(mActivityDefinition!!, mUserProfile)
                mDottedSeekBar.hideKnob()
                setKnobDefaultPosition(value)
            } else if (mActivityDefinition!!.getType().equals(
                    "drink",
                    ignoreCase = true
                ) && mActivityDefinition!!.getSubtype().equals("water", ignoreCase = true)
            ) {
                goalsService.addGoal("drink-water", 8.0)
                setKnobDefaultPosition(8.0)
            } else if (mActivityDefinition!!.getType().equals(
                    "sleepreport",
                    ignoreCase = true
                )
            ) {
                goalsService.addGoal("sleepreport", 8.0)
                setKnobDefaultPosition(8.0)
            } else if (mActivityDefinition!!.getType().equals("steps", ignoreCase = true)) {
                goalsService.addGoal("steps", 10000.0)
                setKnobDefaultPosition(10000.0)
            } else {
                mDottedSeekBar.hideKnob()
            }
        }
        // Only the end of a drag records a value; the progress changes during the drag are
        // ignored.
        mDottedSeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {}
            override fun onStartTrackingTouch(seekBar: SeekBar) {
                mDottedSeekBar.showKnob()
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                // The descriptor is looked up again here. mUserProfile must be set, which holds
                // because initSeekbar is only reached from onRetrieved.
                val descriptor =
                    GoalsDescriptorProvider.getInstance(mUserProfile!!)
                        .getDescriptor(mActivityDefinition!!.type)
                if (descriptor?.rawValues != null) {
                    // The progress indexes the raw values. For raw values [5000, 7500, 10000],
                    // progress 2 gives 10000.0, which is then logged as a string under "Goal
                    // Selected".
                    mCurrentValue = descriptor.rawValues[seekBar.progress].toDouble()
                    val logger = activity?.let { AppEventsLogger.newLogger(it) }
                    val dimensions = Bundle()
                    dimensions.putString("Goal Selected", mCurrentValue.toString())
                    logger?.logEvent("AA_onboarding_stepsgoal", dimensions)
                }
            }
        })
    }

    /**
     * Looks through the raw values in order and moves the knob to the first match. When nothing
     * matches, the knob and progress are left as they were, so 7.5 against a list without it
     * changes nothing.
     */
    private fun setKnobDefaultPosition(goal: Double) {
        val array = mGoalDescriptor!!.rawValues
        for (i in array.indices) {
            // Compared at float precision, as the raw values are stored
            if (array[i] != goal.toFloat()) {
                continue
            }
            mDottedSeekBar.showKnob()
            mDottedSeekBar.progress = i
            break
        }
    }

    private fun initRemoveButton(root: View) {
        val button = root.findViewById<View>(R.id.fragment_goal_setting_remove_goal)
        // The button is set to GONE here. Its handler clears the bar, removes the goal key from
        // the profile object and resets mCurrentValue to the service default.
        button.visibility = View.GONE
        button.setOnClickListener {
            mDottedSeekBar.hideKnob()
            mDottedSeekBar.progress = 0
            val goalKey = goalsService.buildGoalKey(mActivityDefinition!!)
            mUserProfile!!.removeGoal(goalKey)
            mCurrentValue = goalsService.getDefaultGoalValue(mActivityDefinition!!, mUserProfile)
            if (isWeightGoal) {
                val unitConverter = unitConverter
                val descriptor =
                    GoalsDescriptorProvider.getInstance(mUserProfile!!)
                        .getDescriptor(mActivityDefinition!!.type)
                // The default is held in SI units, so it is converted for display only when
                // unitsType is IMPERIAL.
                mWeight.text =
                    "" + descriptor!!.getFormattedValue(if (UnitsType.IMPERIAL == unitsType) unitConverter.convertFromSIUnits(mCurrentValue) else mCurrentValue) + unitConverter.unitAbbreviation()
            }
            if (isCaloriesGoal) {
                setCurrentValueToCenterTextview()
            }
        }
    }

    /**
     * Weight and calorie goals hide the seek bar and use the tappable value view: tapping a weight
     * goal opens the picker, and tapping a calorie goal starts GoalWeightSetupActivity. All other
     * goals get the seek bar, and the value view is hidden.
     */
    private fun initCenterView(root: View) {
        if (usesCustomSettingView()) {
            mDottedSeekBar.visibility = View.GONE
            val descriptor = root.findViewById<TextView>(R.id.fragment_goal_setting_information_textview)
            descriptor.setText(if (isCaloriesGoal) R.string.consumed_calories_goal_caption else R.string.weight_goal_caption)
            root.findViewById<View>(R.id.fragment_goal_setting_weight)
                .setOnClickListener(View.OnClickListener { v ->
                    if (isWeightGoal) {
                        showDialog()
                    } else if (isCaloriesGoal) {
                        GoalWeightSetupActivity.start(
                            v.context, false, true
                        )
                    }
                })
        } else {
            initSeekbar()
            root.findViewById<View>(R.id.fragment_goal_setting_weight).visibility = View.GONE
        }
    }

    /**
     * Does nothing when the activity definition has no goal definition.
     */
    private fun initDescriptions(root: View) {
        val definition = mActivityDefinition!!.getGoal()
        if (definition != null) {
            val title = root.findViewById<TextView>(R.id.fragment_goal_setting_title)
            val longDescription = root.findViewById<TextView>(R.id.fragment_goal_setting_description_long)
            title.text = definition.getCallToAction()
            longDescription.text = definition.getLongDescription()
            if (mOpenedFromIHR) {
                title.setTextColor(ContextCompat.getColor(requireActivity(), R.color.white))
                longDescription.setTextColor(
                    ContextCompat.getColor(
                        requireActivity(),
                        R.color.user_details_gray
                    )
                )
            }
        }
    }

    /**
     * True when any value definition has the WEIGHT type. It is false when the list is null or
     * empty.
     */
    private val isWeightGoal: Boolean
        private get() {
            val definitions = mActivityDefinition!!.getValueDefinitions()
            if (definitions != null) {
                for (definition in definitions) {
                    if (ValueDefinition.ValueType.WEIGHT == definition.getValueType()) {
                        return true
                    }
                }
            }
            return false
        }

    /**
     * Opens a picker for each WEIGHT value definition, with units taken from the profile (DEFAULT
     * when it is absent). The maximum is lowered by one and then kept above the minimum. A range
     * of 30..200 becomes 30..199, and 50..50 becomes 50..51.
     */
    private fun showDialog() {
        val definitions = mActivityDefinition!!.valueDefinitions
        val type = if ((mUserProfile!=null)) mUserProfile!!.unitsOrDefault else UnitsType.DEFAULT
        if (null != definitions) {
            for (definition in definitions) {
                if (ValueDefinition.ValueType.WEIGHT != definition.getValueType()) {
                    continue
                }
                var minValue: Double = definition.getMinimumValue()
                var maxValue: Double = definition.getMaximumValue()
                maxValue--
                if (maxValue <= minValue) {
                    maxValue = minValue + 1
                }
                val converter = ConvertersUtils.getWeightConverter(type)
                var showValue = mCurrentValue
                // The dialog shows the value and its bounds in imperial units when the profile
                // uses them. onValueSet converts the chosen value back to SI before saving.
                if (type == UnitsType.IMPERIAL) {
                    showValue = converter.convertFromSIUnits(
                        mCurrentValue
                    )
                    minValue = converter.convertFromSIUnits(minValue)
                    maxValue = converter.convertFromSIUnits(maxValue)
                }
                val dialogFragment: NumberPickerDialogFragment =
                    NumberPickerDialogFragment.newInstance(
                        this,
                        false,
                        showValue,
                        minValue,
                        maxValue,
                        converter.unitAbbreviation(),
                        fractionDigitsToFractionRange(definition.getFractionDigitsCount()),
                        ","
                    )!!
                // Makes sure the dialog has an argument bundle before it is shown.
                var arguments = dialogFragment.arguments
                if (null == arguments) {
                    arguments = Bundle()
                }
                dialogFragment.arguments = arguments
                dialogFragment.show(
                    childFragmentManager,
                    dialogFragment.javaClass.simpleName
                )
            }
        }
    }

    /**
     * Turns a count of fraction digits into a power of ten: 2 gives 100, and zero or a negative
     * count gives 0.
     */
    private fun fractionDigitsToFractionRange(fractionDigits: Int): Int {
        return if (fractionDigits > 0) 10.0.pow(fractionDigits.toDouble()).toInt() else 0
    }

    private val isCaloriesGoal: Boolean
        private get() = mActivityDefinition!!.getType().equals("consumedcalories", ignoreCase = true)

    /**
     * Decides between the text-based center view and the seek bar.
     */
    private fun usesCustomSettingView(): Boolean {
        return isCaloriesGoal || isWeightGoal
    }

    /**
     * The picked value arrives in display units. unitsType is refreshed from the profile, and an
     * imperial value is converted back to SI before the text is updated. The save is marked as
     * changed by the user, so it is written even when it is zero or unchanged.
     */
    override fun onValueSet(fragment: NumberPickerDialogFragment, value: Double) {
        mCurrentValue = value
        unitsType = (mUserProfile?.unitsOrDefault ?: UnitsType.DEFAULT)
        val unitConverter = unitConverter
        if (UnitsType.IMPERIAL == unitsType) {
            mCurrentValue = unitConverter.convertToSIUnits(mCurrentValue)
        }
        setCurrentValueToCenterTextview()
        save(mCurrentValue, mActivityDefinition, true, mUserProfile)
    }

    /**
     * Weight values are shown converted, with the unit abbreviation appended. Calorie values go
     * through a format string, and other types leave the text alone. The descriptor lookup still
     * needs mUserProfile to be set.
     */
    private fun setCurrentValueToCenterTextview() {
        val unitConverter = unitConverter
        val descriptor = GoalsDescriptorProvider.getInstance(mUserProfile!!)
            .getDescriptor(mActivityDefinition!!.type)
        if (isWeightGoal) {
            val shownValue = if (UnitsType.IMPERIAL == unitsType) unitConverter.convertFromSIUnits(mCurrentValue) else mCurrentValue
            mWeight.text =
                "" + descriptor!!.getFormattedValue(shownValue) + unitConverter.unitAbbreviation()
        } else if (isCaloriesGoal) {
            mWeight.text = getString(
                R.string.consumed_calories_goal_format,
                descriptor!!.getFormattedValue(mCurrentValue)
            )
        }
    }

    /**
     * Returns the weight converter for the current unitsType, looked up again on every access.
     */
    private val unitConverter: UnitsConverter
        private get() = ConvertersUtils.getWeightConverter(unitsType)

    /**
     * The profile is stored first, because the value lookup, the descriptor lookup and the text
     * update all read it. mGoalDescriptor must be set before initCenterView can reach initSeekbar.
     */
    override fun onRetrieved(userProfile: UserProfile) {
        mUserProfile = userProfile
        mCurrentValue = goalsService.getValue(mActivityDefinition!!, mUserProfile)
        mGoalDescriptor =
            GoalsDescriptorProvider.getInstance(mUserProfile!!).getDescriptor(mActivityDefinition!!.type)
        setCurrentValueToCenterTextview()
        // This runs from the profile callback, so the setup is skipped when the view no longer
        // exists.
        val root = view ?: return
        initRemoveButton(root)
        initDescriptions(root)
        initCenterView(root)
    }

    /**
     * newInstance is the only way to get the type and subtype keys that onCreate requires. The
     * three-argument form also stores the opened-from flag, which onCreate prefers over the host
     * intent's extras.
     */
    companion object {
        private const val ACTIVITY_TYPE_EXTRA_KEY = "ACTIVITY_TYPE_EXTRA_KEY"
        private const val ACTIVITY_SUBTYPE_EXTRA_KEY = "ACTIVITY_SUBTYPE_EXTRA_KEY"
        @JvmStatic
        fun newInstance(
        type: String,
        subtype: String
    ): StepsGoalSettingFragment {
            val args = Bundle()
            args.putString(ACTIVITY_TYPE_EXTRA_KEY, type)
            args.putString(ACTIVITY_SUBTYPE_EXTRA_KEY, subtype)
            val fragment = StepsGoalSettingFragment()
            fragment.arguments = args
            return fragment
        }

        @JvmStatic
        fun newInstance(
            type: String,
            subtype: String,
            openedFromIHR: Boolean
        ): StepsGoalSettingFragment {
            val args = Bundle()
            args.putString(ACTIVITY_TYPE_EXTRA_KEY, type)
            args.putString(ACTIVITY_SUBTYPE_EXTRA_KEY, subtype)
            args.putBoolean(CaloriesManager.OPENED_FROM_IHR, openedFromIHR)
            val fragment = StepsGoalSettingFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
