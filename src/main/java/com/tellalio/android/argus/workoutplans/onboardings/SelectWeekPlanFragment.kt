/*
 * Lets the user pick a workout plan length of 6, 8, 10 or 12 weeks during onboarding, shows the
 * chosen card as selected and stores the choice on the user profile. After the view is created it
 * subscribes to the profile stream, and each emission stores the profile, highlights the saved
 * length and sets up the four cards and the continue button. Selecting a card resets all four
 * cards to the unselected look before styling the chosen one, so at most one card appears
 * selected. Continue saves the profile, logs an event, generates a schedule (behind a confirmation
 * dialog when the host reports it came from settings) and builds a get-ready fragment. The host
 * activity is cast to WorkoutPlansOnboardingFragmentManager, so it must be of that type.
 */
package com.tellalio.android.argus.workoutplans.onboardings

import android.app.AlertDialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.tellalio.android.argus.api.model.UserProfile
import com.tellalio.android.argus.authentication.TestProfileRepositoryImpl
import com.tellalio.android.argus.calories.common.BaseFragment
import com.tellalio.android.argus.events.CleverTapEventsLogger
import com.tellalio.android.argus.exercises.R
import com.tellalio.android.argus.new_workoutplayer.VideoWorkout
import com.tellalio.android.argus.utils.DialogUtils
import com.tellalio.android.argus.utils.Log
import com.tellalio.android.argus.utils.ToastUtils
import com.tellalio.android.argus.utils.ViewUtils
import com.tellalio.android.argus.utils.logOnError
import com.tellalio.android.argus.view.XMLTypefaceTextView
import com.tellalio.android.argus.workoutplan.onboardings.WorkoutPlansFragment
import com.tellalio.android.argus.workoutplans.WorkoutImplementationProvider

class SelectWeekPlanFragment : BaseFragment() {


    /**
     * Assigned in onViewCreated, so createSchedule can only use it after the view exists.
     */
    private lateinit var dialogUtils: DialogUtils

    companion object {

        /**
         * Takes no arguments, because the screen reads its state from the profile repository
         * rather than from fragment arguments.
         */
        fun newInstance(): SelectWeekPlanFragment {
            return SelectWeekPlanFragment()
        }
    }

    /**
     * Assigned on the first profile emission. Every reader (the card listeners, selectWeekPlan and
     * the continue handler) is set up inside that subscription, so none of them runs before this
     * field is set.
     */
    lateinit var userProfile: UserProfile

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_workoutplans_weekplan, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Created here rather than at construction, because activity is not available until the
        // fragment is attached.
        dialogUtils = DialogUtils(activity)

        val userProfiles = TestProfileRepositoryImpl.user

        // Every emission runs this block again. setOnClickListener replaces the previous
        // listeners, so re-emissions do not stack handlers. Errors go to logOnError, and the
        // screen stays unwired if no profile ever arrives.
        val d = userProfiles.subscribe({

            userProfile = it
            // Null means no length has been chosen yet. A value outside 6, 8, 10 and 12 matches no
            // branch, so no card is highlighted, but the value is kept until the user taps a card.
            // For example, 9 leaves all cards in the layout's default look, and 9 is saved on
            // continue.
            if (userProfile.workoutPlanWeeks != null) {
                when (userProfile.workoutPlanWeeks) {

                    6 -> {

                        val selectedPlan = requireView().findViewById<RelativeLayout>(R.id.weekplan6)
                        val selectedPlanText = requireView().findViewById<XMLTypefaceTextView>(R.id.weekPlanText6) as TextView
                        val selectedText = requireView().findViewById<XMLTypefaceTextView>(R.id.text6) as TextView
                        selectWeekPlan(selectedPlan, selectedPlanText, selectedText, 6)
                    }

                    8 -> {
                        val selectedPlan = requireView().findViewById<RelativeLayout>(R.id.weekplan8)
                        val selectedPlanText = requireView().findViewById<XMLTypefaceTextView>(R.id.weekPlanText8) as TextView
                        val selectedText = requireView().findViewById<XMLTypefaceTextView>(R.id.text8) as TextView
                        selectWeekPlan(selectedPlan, selectedPlanText, selectedText, 8)
                    }

                    10 -> {

                        val selectedPlan = requireView().findViewById<RelativeLayout>(R.id.weekplan10)
                        val selectedPlanText = requireView().findViewById<XMLTypefaceTextView>(R.id.weekPlanText10) as TextView
                        val selectedText = requireView().findViewById<XMLTypefaceTextView>(R.id.text10) as TextView
                        selectWeekPlan(selectedPlan, selectedPlanText, selectedText, 10)
                    }

                    12 -> {
                        val selectedPlan = requireView().findViewById<RelativeLayout>(R.id.weekplan12)
                        val selectedPlanText = requireView().findViewById<XMLTypefaceTextView>(R.id.weekPlanText12) as TextView
                        val selectedText = requireView().findViewById<XMLTypefaceTextView>(R.id.text12) as TextView
                        selectWeekPlan(selectedPlan, selectedPlanText, selectedText, 12)
                    }

                }
            }

            // Each listener looks its views up again at tap time, and the week number it passes
            // must match the card's ids (weekplan12 goes with 12).
            requireView().findViewById<RelativeLayout>(R.id.weekplan12).setOnClickListener {

                val selectedPlan = requireView().findViewById<RelativeLayout>(R.id.weekplan12)
                val selectedPlanText = requireView().findViewById<XMLTypefaceTextView>(R.id.weekPlanText12) as TextView
                val selectedText = requireView().findViewById<XMLTypefaceTextView>(R.id.text12) as TextView
                selectWeekPlan(selectedPlan, selectedPlanText, selectedText, 12)

            }

            requireView().findViewById<RelativeLayout>(R.id.weekplan10).setOnClickListener {

                val selectedPlan = requireView().findViewById<RelativeLayout>(R.id.weekplan10)
                val selectedPlanText = requireView().findViewById<XMLTypefaceTextView>(R.id.weekPlanText10) as TextView
                val selectedText = requireView().findViewById<XMLTypefaceTextView>(R.id.text10) as TextView
                selectWeekPlan(selectedPlan, selectedPlanText, selectedText, 10)

            }


            requireView().findViewById<RelativeLayout>(R.id.weekplan8).setOnClickListener {

                val selectedPlan = requireView().findViewById<RelativeLayout>(R.id.weekplan8)
                val selectedPlanText = requireView().findViewById<XMLTypefaceTextView>(R.id.weekPlanText8) as TextView
                val selectedText = requireView().findViewById<XMLTypefaceTextView>(R.id.text8) as TextView
                selectWeekPlan(selectedPlan, selectedPlanText, selectedText, 8)

            }

            requireView().findViewById<RelativeLayout>(R.id.weekplan6).setOnClickListener {

                val selectedPlan = requireView().findViewById<RelativeLayout>(R.id.weekplan6)
                val selectedPlanText = requireView().findViewById<XMLTypefaceTextView>(R.id.weekPlanText6) as TextView
                val selectedText = requireView().findViewById<XMLTypefaceTextView>(R.id.text6) as TextView
                selectWeekPlan(selectedPlan, selectedPlanText, selectedText, 6)

            }

            // Set up only after userProfile is assigned, because the handler reads and writes it.
            setupContinueButtonAction()

        }, logOnError)

        // Ties the profile subscription to the fragment's detach, so callbacks stop calling
        // requireView once the fragment is gone.
        disposeOnDetach(d)

    }

    private fun setupContinueButtonAction() {
        // Runs in a fixed order: default the length, persist the profile, log the event, create
        // the schedule and then build the get-ready fragment.
        requireView().findViewById<XMLTypefaceTextView>(R.id.continuebtn).setOnClickListener{

            // Fall back to a 12 week plan when nothing was selected
            if (userProfile.workoutPlanWeeks == null) {
                userProfile.workoutPlanWeeks = 12
            }

            // The profile is saved here, before the confirmation dialog, so it stays updated even
            // if the user cancels that dialog.
            TestProfileRepositoryImpl.updateUser(userProfile, true)

            logCleverTapEvents(userProfile)

            // Coming from settings asks for confirmation first. Cancel closes the dialog without
            // generating a schedule, and OK dismisses it and then generates one.
            if ((activity as WorkoutPlansOnboardingFragmentManager).isFromSettings()) {
                val builder = AlertDialog.Builder(activity)
                builder.setTitle(R.string.are_you_sure)
                builder.setMessage(R.string.cancel_schedule)

                builder.setNegativeButton(getString(R.string.action_cancel)) {
                    dialog, _ -> dialog.cancel()
                }
                builder.setPositiveButton(getString(R.string.action_ok))
                {
                    dialog, _ ->
                    dialog.dismiss()
                    createSchedule()
                }

                // show() does not block, so the code after this if/else runs while the dialog is
                // still open.
                val alertDialog = builder.create()
                alertDialog.show()

            } else {
                createSchedule()
            }

            createGetReadyFragment()
        }
    }

    private fun logCleverTapEvents(userProfile: UserProfile) {
        val ctHandler = CleverTapEventsLogger()
        // Uses the same 12-week default as the continue handler, so the logged value matches what
        // was saved.
        val selectedWeekPlan = userProfile.workoutPlanWeeks ?: 12
        ctHandler.logWorkoutPlanDurationSetupEvents("Workout Plan - Duration Setup", selectedWeekPlan)
    }

    /**
     * Shows a progress dialog while the plan service builds the schedule from the current
     * userProfile. On success it clears the dialog and asks the host to finish onboarding. On
     * error it logs, shows a short toast and clears the dialog, which leaves the user on this
     * screen to try again.
     */
    private fun createSchedule(){
        dialogUtils.showDialog(activity, R.string.prepare_schedule)
        // The service and the returned stream are both nullable. When either is null, nothing is
        // subscribed and no disposable is registered.
        WorkoutImplementationProvider.getWorkoutPlanService()?.generateUserPlanSchedule(userProfile)?.subscribe({
            dialogUtils.clearDialog()
            (activity as WorkoutPlansOnboardingFragmentManager?)?.finishOnboarding()
        }, {
            Log.e(it)
            ToastUtils.makeInfoToast(activity, "Error creating schedule", Toast.LENGTH_SHORT)
            dialogUtils.clearDialog()
        })?.let { disposeOnDetach(it) }
    }

    /**
     * Builds a GetReadyFragment whose listener sends navigation back to the host. Back pops the
     * back stack, and next and music selection replace the current fragment with the named
     * fragment through changeFragment. onStartWorkout does nothing here.
     */
    private fun createGetReadyFragment(): Fragment? {

        val getReadyListener = object : GetReadyFragment.GetReadyFragmentListener {
            override fun onBackPressed() {
                activity?.supportFragmentManager?.popBackStack()
            }

            override fun onStartWorkout(workout: VideoWorkout) {
            }

            override fun onNext() {
                (activity as WorkoutPlansOnboardingFragmentManager).changeFragment(WorkoutPlansFragment(), true, "WorkoutPlansFragment")
            }

            override fun onSelectMusic() {
                (activity as WorkoutPlansOnboardingFragmentManager).changeFragment(MusicSelectionFragment(), true, "MusicSelectionFragment")
            }

        }

        // Starts as an empty list, so the get-ready screen is created with no workouts to
        // complete.
        val workoutsToBeCompleted = ArrayList<String>()

        return GetReadyFragment.newInstance(getReadyListener, true, workoutsToBeCompleted, null)

    }

    /**
     * The reset must come before the highlight, or the newly chosen card would be turned grey
     * again. For example, tapping the 8 card when 12 is selected greys all four cards, tints the 8
     * card with the workout colour and white text, and sets workoutPlanWeeks to 8.
     */
    private fun selectWeekPlan(weekPlanView: RelativeLayout, weelPlanText: TextView, weekPlan: TextView, week: Int) {

        defaultUnselectedView()
        selectedPlan(weekPlanView, weelPlanText, weekPlan)
        userProfile.workoutPlanWeeks = week

    }

    /**
     * This is the reverse of the default style: the card takes the workout colour and both labels
     * turn white so they stay readable on it.
     */
    private fun selectedPlan(selectedPlan: RelativeLayout, selectedPlanText: TextView, selectedText: TextView) {

        ViewUtils.tintIfPossible(selectedPlan, requireContext(), R.color.workout)
        selectedPlanText.setTextColor(ContextCompat.getColor(requireActivity() as Context, R.color.white))
        selectedText.setTextColor(ContextCompat.getColor(requireActivity() as Context, R.color.white))

    }

    /**
     * Gives every card a light grey background and workout-coloured labels. A new plan length
     * needs its ids added here, as well as in the when branch and the click listeners, or its card
     * can stay highlighted.
     */
    private fun defaultUnselectedView() {

        ViewUtils.tintIfPossible(requireView().findViewById<RelativeLayout>(R.id.weekplan12), requireContext(), R.color.bg_light_grey_color)
        ViewUtils.tintIfPossible(requireView().findViewById<RelativeLayout>(R.id.weekplan10), requireContext(), R.color.bg_light_grey_color)
        ViewUtils.tintIfPossible(requireView().findViewById<RelativeLayout>(R.id.weekplan8), requireContext(), R.color.bg_light_grey_color)
        ViewUtils.tintIfPossible(requireView().findViewById<RelativeLayout>(R.id.weekplan6), requireContext(), R.color.bg_light_grey_color)

        requireView().findViewById<XMLTypefaceTextView>(R.id.weekPlanText12).setTextColor(ContextCompat.getColor(requireActivity(), R.color.workout))
        requireView().findViewById<XMLTypefaceTextView>(R.id.text12).setTextColor(ContextCompat.getColor(requireActivity(), R.color.workout))

        requireView().findViewById<XMLTypefaceTextView>(R.id.weekPlanText10).setTextColor(ContextCompat.getColor(requireActivity(), R.color.workout))
        requireView().findViewById<XMLTypefaceTextView>(R.id.text10).setTextColor(ContextCompat.getColor(requireActivity(), R.color.workout))

        requireView().findViewById<XMLTypefaceTextView>(R.id.weekPlanText8).setTextColor(ContextCompat.getColor(requireActivity(), R.color.workout))
        requireView().findViewById<XMLTypefaceTextView>(R.id.text8).setTextColor(ContextCompat.getColor(requireActivity(), R.color.workout))

        requireView().findViewById<XMLTypefaceTextView>(R.id.weekPlanText6).setTextColor(ContextCompat.getColor(requireActivity(), R.color.workout))
        requireView().findViewById<XMLTypefaceTextView>(R.id.text6).setTextColor(ContextCompat.getColor(requireActivity(), R.color.workout))
    }
}
