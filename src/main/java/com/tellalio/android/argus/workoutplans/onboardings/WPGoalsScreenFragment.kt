/*
 * Lets the user pick a fitness goal, a weekly workout frequency and a session length, then saves
 * these choices to the user profile and moves on to week-plan selection. Each emission of
 * TestProfileRepositoryImpl.user is stored in userProfile, its stored choices are highlighted, and
 * the click listeners are registered. Tapping an option resets the styling of its group,
 * highlights the tapped option and writes its value into userProfile. The continue button fills
 * any unset choice with a default, logs an event, hands the profile to
 * TestProfileRepositoryImpl.updateUser and switches to SelectWeekPlanFragment.
 */
package com.tellalio.android.argus.workoutplans.onboardings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.tellalio.android.argus.api.model.UserProfile
import com.tellalio.android.argus.authentication.TestProfileRepositoryImpl
import com.tellalio.android.argus.calories.common.BaseFragment
import com.tellalio.android.argus.events.CleverTapEventsLogger
import com.tellalio.android.argus.exercises.R
import com.tellalio.android.argus.main_menu.ArgusIconMap
import com.tellalio.android.argus.utils.logOnError
import com.tellalio.android.argus.utils.ViewUtils
import com.tellalio.android.argus.view.CenteredCustomFontView
import com.tellalio.android.argus.view.XMLTypefaceTextView

/**
 * The fragment is its own click listener, so every option view routes through onClick, which picks
 * a branch by view id.
 */
class WPGoalsScreenFragment : BaseFragment(), View.OnClickListener {
    /**
     * Read and written by every selection helper and by the continue button, but assigned only in
     * the subscription callback in onViewCreated. Touching it before the first emission throws
     * UninitializedPropertyAccessException. Listeners are registered only after it is assigned, so
     * user clicks cannot arrive earlier.
     */
    lateinit var userProfile: UserProfile

    companion object {
        /**
         * Takes no arguments and sets no argument bundle; all state comes from the repository
         * subscription.
         */
        fun newInstance(): WPGoalsScreenFragment {
            return WPGoalsScreenFragment()
        }
    }

    /**
     * The views are looked up again through requireView on each tap. Every branch passes a
     * non-empty value or a positive number, so, unlike the restore path in setupFrequency, each
     * tap both restyles the group and writes into userProfile.
     */
    override fun onClick(view: View) {
        when (view.id) {
            // An inner view, icon, text and outer layout all belong to one goal card, so a tap on
            // any of them selects the same goal.
            R.id.loseWeightInnerView,
            R.id.loseWeightIcon,
            R.id.loseWeightText,
            R.id.loseWeightLayout -> {
                val loseWeightLayout = requireView().findViewById<RelativeLayout>(R.id.loseWeightLayout)
                val loseWeightIcon = requireView().findViewById<CenteredCustomFontView>(R.id.loseWeightIcon)
                val loseWeightText = requireView().findViewById<XMLTypefaceTextView>(R.id.loseWeightText)
                selectedFitnessGoal(loseWeightLayout, loseWeightIcon, loseWeightText, "loseWeight")
            }

            R.id.gainMuscleInnerView,
            R.id.gainMuscleIcon,
            R.id.gainMuscleText,
            R.id.gainMuscleLayout -> {
                val gainMuscleLayout = requireView().findViewById<RelativeLayout>(R.id.gainMuscleLayout)
                val gainMuscleIcon = requireView().findViewById<CenteredCustomFontView>(R.id.gainMuscleIcon)
                val gainMuscleText = requireView().findViewById<XMLTypefaceTextView>(R.id.gainMuscleText)
                selectedFitnessGoal(gainMuscleLayout, gainMuscleIcon, gainMuscleText, "buildMuscle")
            }

            R.id.getActiveIcon,
            R.id.getActiveText,
            R.id.getactiveInnerView,
            R.id.getActiveLayout -> {
                val getActiveLayout = requireView().findViewById<RelativeLayout>(R.id.getActiveLayout)
                val getActiveIcon = requireView().findViewById<CenteredCustomFontView>(R.id.getActiveIcon)
                val getActiveText = requireView().findViewById<XMLTypefaceTextView>(R.id.getActiveText)
                selectedFitnessGoal(getActiveLayout, getActiveIcon, getActiveText, "generalFitness")
            }

            // These frequency strings must match the ones setupFrequency compares against, or a
            // saved choice will not be highlighted when the screen opens again.
            R.id.twoWeeksLayout -> {
                val twoWeeksLayout = requireView().findViewById<RelativeLayout>(R.id.twoWeeksLayout)
                val twoWeeksText = requireView().findViewById<XMLTypefaceTextView>(R.id.twoWeeksText)
                selectedWorkoutFrequency(twoWeeksLayout, twoWeeksText, "2_times_week")
            }

            R.id.threeWeeksLayout -> {
                val threeWeeksLayout = requireView().findViewById<RelativeLayout>(R.id.threeWeeksLayout)
                val threeWeeksText = requireView().findViewById<XMLTypefaceTextView>(R.id.threeWeeksText)
                selectedWorkoutFrequency(threeWeeksLayout, threeWeeksText, "3_times_week")
            }

            R.id.fourWeeksLayout -> {
                val fourWeeksLayout = requireView().findViewById<RelativeLayout>(R.id.fourWeeksLayout)
                val fourWeeksText = requireView().findViewById<XMLTypefaceTextView>(R.id.fourWeeksText)
                selectedWorkoutFrequency(fourWeeksLayout, fourWeeksText, "4+_times_week")
            }

            // Durations are passed in minutes; selectedPlanDuration stores them in seconds, so 20
            // becomes 1200.
            R.id.twentyMinutes -> {
                val twentyMinutesLayout = requireView().findViewById<RelativeLayout>(R.id.twentyMinutes)
                val twentyMinutesText = requireView().findViewById<XMLTypefaceTextView>(R.id.twentyMinutesText)
                selectedPlanDuration(twentyMinutesLayout, twentyMinutesText,20)
            }

            R.id.thirtyMinutes -> {
                val thirtyMinutesLayout = requireView().findViewById<RelativeLayout>(R.id.thirtyMinutes)
                val thirtyMinutesText = requireView().findViewById<XMLTypefaceTextView>(R.id.thirtyMinutesText)
                selectedPlanDuration(thirtyMinutesLayout, thirtyMinutesText,30)
            }

            R.id.fortyMinutes -> {
                val fortyMinutesLayout = requireView().findViewById<RelativeLayout>(R.id.fortyMinutes)
                // The layout id is fortyMinutes but the text id is fourtyMinutesText; both
                // spellings are used as they are throughout this class.
                val fourtyMinutesText = requireView().findViewById<XMLTypefaceTextView>(R.id.fourtyMinutesText)
                selectedPlanDuration(fortyMinutesLayout, fourtyMinutesText,40)
            }
        }
    }

    /**
     * attachToRoot is false because the fragment framework adds the returned view to the container
     * itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_workoutplans_goal_screen, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The subscription is passed to disposeOnDetach from BaseFragment, and errors go to
        // logOnError. userProfile must be assigned before setupFrequency and setupUi run, because
        // both read it. A later emission replaces the profile, reapplies the highlights and
        // registers the listeners again.
        disposeOnDetach(TestProfileRepositoryImpl.user
                .subscribe({ user ->
                userProfile = user
                setupFrequency()
                setupUi()
            }, logOnError
        ))
    }

    /**
     * Restores the highlight for choices already in the profile. It passes "" or 0, so the
     * selection helpers only restyle and write nothing back. The goal and duration blocks sit
     * inside the frequency null check, so they are restored only when a frequency is stored.
     */
    private fun setupFrequency() {
        if (userProfile.workoutFrequency != null) {
            userProfile.workoutFrequency?.let {
                when (it) {
                    "2_times_week" -> {
                        val twoWeeksLayout = requireView().findViewById<RelativeLayout>(R.id.twoWeeksLayout)
                        val twoWeeksText = requireView().findViewById<XMLTypefaceTextView>(R.id.twoWeeksText)
                        selectedWorkoutFrequency(twoWeeksLayout, twoWeeksText, "")
                    }
                    "3_times_week" -> {
                        val threeWeeksLayout = requireView().findViewById<RelativeLayout>(R.id.threeWeeksLayout)
                        val threeWeeksText = requireView().findViewById<XMLTypefaceTextView>(R.id.threeWeeksText)
                        selectedWorkoutFrequency(threeWeeksLayout, threeWeeksText, "")
                    }
                    "4+_times_week" -> {
                        val fourWeeksLayout = requireView().findViewById<RelativeLayout>(R.id.fourWeeksLayout)
                        val fourWeeksText = requireView().findViewById<XMLTypefaceTextView>(R.id.fourWeeksText)
                        selectedWorkoutFrequency(fourWeeksLayout, fourWeeksText, "")
                    }
                }
            }

            userProfile.fitnessGoal?.let {
                when (it) {
                    "generalFitness" -> {
                        val getActiveLayout = requireView().findViewById<RelativeLayout>(R.id.getActiveLayout)
                        val getActiveIcon = requireView().findViewById<CenteredCustomFontView>(R.id.getActiveIcon)
                        val getActiveText = requireView().findViewById<XMLTypefaceTextView>(R.id.getActiveText)
                        selectedFitnessGoal(getActiveLayout, getActiveIcon, getActiveText, "")
                    }
                    "loseWeight" -> {
                        val loseWeightLayout = requireView().findViewById<RelativeLayout>(R.id.loseWeightLayout)
                        val loseWeightIcon = requireView().findViewById<CenteredCustomFontView>(R.id.loseWeightIcon)
                        val loseWeightText = requireView().findViewById<XMLTypefaceTextView>(R.id.loseWeightText)
                        selectedFitnessGoal(loseWeightLayout, loseWeightIcon, loseWeightText, "")
                    }
                    "buildMuscle" -> {
                        val gainMuscleLayout = requireView().findViewById<RelativeLayout>(R.id.gainMuscleLayout)
                        val gainMuscleIcon = requireView().findViewById<CenteredCustomFontView>(R.id.gainMuscleIcon)
                        val gainMuscleText = requireView().findViewById<XMLTypefaceTextView>(R.id.gainMuscleText)
                        selectedFitnessGoal(gainMuscleLayout, gainMuscleIcon, gainMuscleText, "")
                    }
                }
            }
            // planDuration holds seconds, and integer division turns it into minutes. For example,
            // 1800 gives 30 and selects thirtyMinutes, and 1230 gives 20. Null becomes 0, and a
            // value such as 1500 gives 25; neither matches a branch, so no duration is
            // highlighted.
            var duration = userProfile.planDuration ?: 0
            duration /= 60

            when (duration) {
                20 -> {
                    val twentyMinutesLayout = requireView().findViewById<RelativeLayout>(R.id.twentyMinutes)
                    val twentyMinutesText = requireView().findViewById<XMLTypefaceTextView>(R.id.twentyMinutesText)
                    selectedPlanDuration(twentyMinutesLayout, twentyMinutesText,0)
                }
                30 -> {
                    val thirtyMinutesLayout = requireView().findViewById<RelativeLayout>(R.id.thirtyMinutes)
                    val thirtyMinutesText = requireView().findViewById<XMLTypefaceTextView>(R.id.thirtyMinutesText)
                    selectedPlanDuration(thirtyMinutesLayout, thirtyMinutesText,0)
                }
                40 -> {
                    val fortyMinutesLayout = requireView().findViewById<RelativeLayout>(R.id.fortyMinutes)
                    val fourtyMinutesText = requireView().findViewById<XMLTypefaceTextView>(R.id.fourtyMinutesText)
                    selectedPlanDuration(fortyMinutesLayout, fourtyMinutesText,0)
                }
            }
        }
    }

    /**
     * Sets the glyph for each goal icon from ArgusIconMap, registers the fragment as the click
     * listener, and wires the continue button. It runs after setupFrequency, so restored
     * highlights are in place before any tap can arrive.
     */
    private fun setupUi() {
        requireView().findViewById<CenteredCustomFontView>(R.id.loseWeightIcon).setText(
                ArgusIconMap.getInstance().get("lose-weight"))
        requireView().findViewById<CenteredCustomFontView>(R.id.gainMuscleIcon).setText(
                ArgusIconMap.getInstance().get("gain-muscle"))
        requireView().findViewById<CenteredCustomFontView>(R.id.getActiveIcon).setText(
                ArgusIconMap.getInstance().get("get-active"))

        // All four views of each goal card get this listener, matching the grouped ids in onClick.
        requireView().findViewById<LinearLayout>(R.id.loseWeightInnerView).setOnClickListener(this)
        requireView().findViewById<CenteredCustomFontView>(R.id.loseWeightIcon).setOnClickListener(this)
        requireView().findViewById<XMLTypefaceTextView>(R.id.loseWeightText).setOnClickListener(this)
        requireView().findViewById<RelativeLayout>(R.id.loseWeightLayout).setOnClickListener(this)

        requireView().findViewById<LinearLayout>(R.id.gainMuscleInnerView).setOnClickListener(this)
        requireView().findViewById<CenteredCustomFontView>(R.id.gainMuscleIcon).setOnClickListener(this)
        requireView().findViewById<XMLTypefaceTextView>(R.id.gainMuscleText).setOnClickListener(this)
        requireView().findViewById<RelativeLayout>(R.id.gainMuscleLayout).setOnClickListener(this)

        requireView().findViewById<CenteredCustomFontView>(R.id.getActiveIcon).setOnClickListener(this)
        requireView().findViewById<XMLTypefaceTextView>(R.id.getActiveText).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.getactiveInnerView).setOnClickListener(this)
        requireView().findViewById<RelativeLayout>(R.id.getActiveLayout).setOnClickListener(this)

        // For frequency and duration, only the outer layouts are registered, and onClick lists
        // only those ids, so taps on their inner text views rely on reaching the layout.
        requireView().findViewById<RelativeLayout>(R.id.twoWeeksLayout).setOnClickListener(this)
        requireView().findViewById<RelativeLayout>(R.id.threeWeeksLayout).setOnClickListener(this)
        requireView().findViewById<RelativeLayout>(R.id.fourWeeksLayout).setOnClickListener(this)
        requireView().findViewById<RelativeLayout>(R.id.twentyMinutes).setOnClickListener(this)
        requireView().findViewById<RelativeLayout>(R.id.thirtyMinutes).setOnClickListener(this)
        requireView().findViewById<RelativeLayout>(R.id.fortyMinutes).setOnClickListener(this)

        // Defaults are filled before logging and saving, so the event and the stored profile never
        // carry a null choice. The defaults are 2_times_week, loseWeight and 20*60 = 1200 seconds,
        // which are the same values the first option of each group would write.
        requireView().findViewById<XMLTypefaceTextView>(R.id.continuebtn).setOnClickListener {

            if (userProfile.workoutFrequency == null)
                userProfile.workoutFrequency = "2_times_week"

            if (userProfile.fitnessGoal == null)
                userProfile.fitnessGoal = "loseWeight"

            if (userProfile.planDuration == null)
                userProfile.planDuration = 20*60

            logCleverTapEvents(userProfile)

            // The profile is saved before navigating. The cast requires the host activity to be a
            // WorkoutPlansOnboardingFragmentManager; any other host throws ClassCastException.
            TestProfileRepositoryImpl.updateUser(userProfile)
            (requireActivity() as WorkoutPlansOnboardingFragmentManager).changeFragment(
                SelectWeekPlanFragment(),false,"SelectWeekPlanFragment")
        }
    }

    /**
     * A new CleverTapEventsLogger is created for each call and given the whole profile under a
     * fixed event name.
     */
    private fun logCleverTapEvents(userProfile: UserProfile) {
        CleverTapEventsLogger().logWorkoutPlanGoalSetupEvents("Workout Plan - Goal Setup",userProfile)
    }

    /**
     * All three duration options are reset before the chosen one is highlighted, so at most one
     * looks selected. A positive value is stored as seconds, for example 40 becomes 2400. Zero,
     * which setupFrequency passes, changes only the styling.
     */
    private fun selectedPlanDuration(selectedView:RelativeLayout,selectedTextView:TextView,selectedPlanDuration:Int){
        unSelectedMinutesViews()
        selectedView(selectedView,selectedTextView)
        if(selectedPlanDuration > 0)
          userProfile.planDuration = selectedPlanDuration*60
    }

    /**
     * Works the same way as selectedPlanDuration, but for the goal group: it resets all three goal
     * cards, highlights the chosen card's layout, icon and text, and writes the value only when it
     * is non-empty.
     */
    private fun selectedFitnessGoal(
            selectedLayout:RelativeLayout,selectedIcon:CenteredCustomFontView,selectedText:TextView,
        selectedGoalValue:String) {
        defaultUnselectedView()
        clickedView(selectedLayout,selectedIcon,selectedText)
        if(selectedGoalValue.isNotEmpty())
        userProfile.fitnessGoal = selectedGoalValue
    }

    /**
     * Resets the three frequency options, then highlights the chosen one. An empty string, as
     * passed by setupFrequency, leaves workoutFrequency unchanged.
     */
    private fun selectedWorkoutFrequency(selectedView:RelativeLayout, selectedTextView:TextView, workoutFrequency:String) {
        unSelectedWeekViews()
        selectedView(selectedView,selectedTextView)
        if(workoutFrequency.isNotEmpty())
        userProfile.workoutFrequency = workoutFrequency
    }
    /**
     * Highlight styling for the frequency and duration options: the background is tinted with the
     * workout colour through ViewUtils.tintIfPossible and the text turns white. It is the exact
     * inverse of the reset helpers.
     */
    private fun selectedView(selectedView: RelativeLayout, selectedTextView: TextView){
        ViewUtils.tintIfPossible(selectedView, requireContext(),R.color.workout)
        selectedTextView.setTextColor(ContextCompat.getColor(requireActivity(),R.color.white))
    }

    /**
     * Puts all three frequency options back to the unselected look: a light grey tint and
     * workout-coloured text. It must run before selectedView, or an earlier selection would stay
     * highlighted.
     */
    private fun unSelectedWeekViews() {
        ViewUtils.tintIfPossible(requireView().findViewById<RelativeLayout>(R.id.fourWeeksLayout),
                        requireContext(),R.color.bg_light_grey_color
                )
        ViewUtils.tintIfPossible(requireView().findViewById<RelativeLayout>(R.id.threeWeeksLayout),
                        requireContext(),R.color.bg_light_grey_color
                )
        ViewUtils.tintIfPossible(requireView().findViewById<RelativeLayout>(R.id.twoWeeksLayout),
                        requireContext(),R.color.bg_light_grey_color
                )

        requireView().findViewById<XMLTypefaceTextView>(R.id.fourWeeksText).setTextColor(
            ContextCompat.getColor(requireActivity(),R.color.workout)
        )
        requireView().findViewById<XMLTypefaceTextView>(R.id.threeWeeksText).setTextColor(
            ContextCompat.getColor(requireActivity(),R.color.workout)
        )
        requireView().findViewById<XMLTypefaceTextView>(R.id.twoWeeksText).setTextColor(
            ContextCompat.getColor(requireActivity(),R.color.workout)
        )
    }

    /**
     * Same reset as unSelectedWeekViews, applied to the three duration options, including the
     * fourtyMinutesText id.
     */
    private fun unSelectedMinutesViews() {
        ViewUtils.tintIfPossible(requireView().findViewById<RelativeLayout>(R.id.thirtyMinutes),
            requireContext(),R.color.bg_light_grey_color
        )
        ViewUtils.tintIfPossible(requireView().findViewById<RelativeLayout>(R.id.twentyMinutes),
            requireContext(),R.color.bg_light_grey_color
        )
        ViewUtils.tintIfPossible(requireView().findViewById<RelativeLayout>(R.id.fortyMinutes),
            requireContext(),R.color.bg_light_grey_color
        )
        requireView().findViewById<XMLTypefaceTextView>(R.id.thirtyMinutesText).setTextColor(
            ContextCompat.getColor(requireActivity(),R.color.workout)
        )
        requireView().findViewById<XMLTypefaceTextView>(R.id.twentyMinutesText).setTextColor(
            ContextCompat.getColor(requireActivity(),R.color.workout)
        )
        requireView().findViewById<XMLTypefaceTextView>(R.id.fourtyMinutesText).setTextColor(
            ContextCompat.getColor(requireActivity(),R.color.workout)
        )
    }

    /**
     * Highlight styling for a goal card. It differs from selectedView by also turning the icon
     * glyph white, since goal cards have an icon.
     */
    private fun clickedView(
            selectedLayout: RelativeLayout,
            selectedIcon: CenteredCustomFontView,
            selectedText: TextView
    ) {
        ViewUtils.tintIfPossible(selectedLayout, requireContext(),R.color.workout)
        selectedIcon.setTextColor(ContextCompat.getColor(requireActivity(),R.color.white))
        selectedText.setTextColor(ContextCompat.getColor(requireActivity(),R.color.white))
    }

    /**
     * Returns all three goal cards to the unselected look: a grey tint, with the icon and text in
     * the workout colour. This undoes clickedView for whichever card was selected before.
     */
    private fun defaultUnselectedView() {
        ViewUtils.tintIfPossible(requireView().findViewById<RelativeLayout>(R.id.gainMuscleLayout),
            requireContext(),R.color.bg_light_grey_color
        )
        ViewUtils.tintIfPossible(requireView().findViewById<RelativeLayout>(R.id.loseWeightLayout),
            requireContext(),R.color.bg_light_grey_color
        )
        ViewUtils.tintIfPossible(requireView().findViewById<RelativeLayout>(R.id.getActiveLayout),
            requireContext(),R.color.bg_light_grey_color
        )
        requireView().findViewById<CenteredCustomFontView>(R.id.gainMuscleIcon).setTextColor(
            ContextCompat.getColor(requireActivity(),R.color.workout)
        )
        requireView().findViewById<XMLTypefaceTextView>(R.id.gainMuscleText).setTextColor(
            ContextCompat.getColor(requireActivity(),R.color.workout)
        )
        requireView().findViewById<CenteredCustomFontView>(R.id.loseWeightIcon).setTextColor(
            ContextCompat.getColor(requireActivity(),R.color.workout)
        )
        requireView().findViewById<XMLTypefaceTextView>(R.id.loseWeightText).setTextColor(
            ContextCompat.getColor(requireActivity(),R.color.workout)
        )
        requireView().findViewById<CenteredCustomFontView>(R.id.getActiveIcon).setTextColor(
            ContextCompat.getColor(requireActivity(),R.color.workout)
        )
        requireView().findViewById<XMLTypefaceTextView>(R.id.getActiveText).setTextColor(
            ContextCompat.getColor(requireActivity(),R.color.workout)
        )
    }
}
