/*
 * Shows a summary of the user's workout plan (duration, frequency and fitness goal) using values
 * from each profile emitted by TestProfileRepositoryImpl.user. It also offers two actions: reset,
 * which swaps in WelcomeScreenFragment through the host activity, and next, which finishes the
 * activity. The subscription is made in onViewCreated and handed to disposeOnDetach. The helpers
 * call requireView, so they only work once the view exists, as it does inside onViewCreated.
 */
package com.tellalio.android.argus.workoutplan.onboardings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.tellalio.android.argus.api.model.UserProfile
import com.tellalio.android.argus.authentication.TestProfileRepositoryImpl
import com.tellalio.android.argus.exercises.R
import com.tellalio.android.argus.main_menu.MaterialDesignIconMap
import com.tellalio.android.argus.utils.logOnError
import com.tellalio.android.argus.utils.framework.DisposableFragment
import com.tellalio.android.argus.view.CenteredCustomFontView
import com.tellalio.android.argus.view.XMLTypefaceTextView
import com.tellalio.android.argus.workoutplans.onboardings.WelcomeScreenFragment
import com.tellalio.android.argus.workoutplans.onboardings.WorkoutPlansOnboardingFragmentManager

import io.reactivex.functions.Consumer

class WorkoutPlansFragment : DisposableFragment() {

    companion object {
        fun newInstance(): WorkoutPlansFragment {
            return WorkoutPlansFragment()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_workoutplans_screen, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initBackArrow()
        // Each profile emission rewrites all three summary values; an error is only logged, so
        // whatever was last shown stays on screen.
        TestProfileRepositoryImpl.user.subscribe(Consumer {
            // The duration row is gated on planDuration but shows workoutPlanWeeks, so
            // workoutPlanWeeks 4 shows "4 Week"; a null planDuration keeps the layout's default
            // text.
            if (it.planDuration != null) {
                requireView().findViewById<XMLTypefaceTextView>(R.id.planDurationValue).text =
                    "${it.workoutPlanWeeks} Week"

            }
            setupFrequency(it)
            setupFitnessGoal(it)

        }, Consumer {
            logOnError(it)
        }).disposeOnDetach()
        // The cast throws ClassCastException if the host activity is not a
        // WorkoutPlansOnboardingFragmentManager.
        view.findViewById<XMLTypefaceTextView>(R.id.resetBtn).setOnClickListener {
            (requireActivity() as WorkoutPlansOnboardingFragmentManager).changeFragment(
                WelcomeScreenFragment(), false, "WelcomeScreenFragment"
            )
        }
        // Next leaves the whole onboarding activity instead of moving to another fragment.
        view.findViewById<XMLTypefaceTextView>(R.id.nextbtn).setOnClickListener {
            requireActivity().finish()
        }
    }

    private fun setupFitnessGoal(it: UserProfile) {
        if (it.fitnessGoal != null) {
            // Known keys map to labels, for example "buildMuscle" to "Build muscle"; any other
            // non-null key shows "Lose Weight".
            requireView().findViewById<XMLTypefaceTextView>(R.id.goalValue).text =
                when (it.fitnessGoal) {
                    "buildMuscle" -> "Build muscle"
                    "generalFitness" -> "Get active"
                    "loseWeight" -> "Lose weight"
                    else -> "Lose Weight"
                }
        }
    }

    private fun setupFrequency(it: UserProfile) {
        if (it.workoutFrequency != null) {
            // "4+_times_week" becomes "4+ times/week"; an unknown non-null value falls back to "2
            // times/week", and null leaves the view unchanged.
            requireView().findViewById<XMLTypefaceTextView>(R.id.frequencyValue).text =
                when (it.workoutFrequency) {
                    "2_times_week" -> "2 times/week"
                    "3_times_week" -> "3 times/week"
                    "4+_times_week" -> "4+ times/week"
                    else -> "2 times/week"
                }
        }
    }

    private fun initBackArrow() {
        requireView().findViewById<CenteredCustomFontView>(R.id.toolbar_back_arrow)
            .setText(MaterialDesignIconMap.getInstance().get("arrow_left"))
        requireView().findViewById<CenteredCustomFontView>(R.id.toolbar_back_arrow).setOnClickListener {
            // Back pops the activity's fragment back stack, so it returns to whatever screen was
            // pushed before this one.
            requireActivity().supportFragmentManager.popBackStack()
        }
    }
}
