/*
 * Shows the medication goal screen, which offers two choices. One skips ahead through the hosting
 * `ProfileGoalsActivity`, and the other opens `AddOrEditGoalMedicineActivity` to add a medicine.
 * `saveGoal` does not read any input. It always registers the medicine goal under a fixed key with
 * the value 1.0, runs the call on the computing scheduler and logs any failure.
 */
package com.tellalio.android.argus.profile

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout

import androidx.fragment.app.Fragment

import com.tellalio.android.argus.R
import com.tellalio.android.argus.SchedulersHelper
import com.tellalio.android.argus.goals.GoalsService
import com.tellalio.android.argus.utils.logOnError
import com.tellalio.android.argus.v3logger.form.meds.goal.AddOrEditGoalMedicineActivity
import com.tellalio.android.argus.view.XMLTypefaceTextView

class MedicationGoalsFragment : GoalBaseFragment() {

    val goalsService: GoalsService = GoalsService.Default()
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_medication_goals, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<XMLTypefaceTextView>(R.id.noTrackMedicine).setOnClickListener {
            // The fragment must be hosted by `ProfileGoalsActivity`; any other host makes this
            // cast throw a ClassCastException.
            val activity=activity as ProfileGoalsActivity
            activity.moveToNextScreen()
        }

        requireView().findViewById<RelativeLayout>(R.id.addMedicationLayout).setOnClickListener {
            // `activity!!` throws if the fragment is detached when the click arrives.
            AddOrEditGoalMedicineActivity.startForExitResult(activity!! as Activity, true)
        }
    }

    override fun saveGoal() {
        super.saveGoal()
        // The value is a constant 1.0 rather than something taken from the screen. Failures go to
        // `logOnError`.
        val disposable = goalsService.registerTrackingMedicineGoal(GOAL_KEY, 1.0)
            .compose(SchedulersHelper.computingCompletable())
            .subscribe({ }, logOnError)
        disposeOnDetach(disposable)
    }

    companion object {

        private val GOAL_KEY = "medicine"

        fun newInstance(): Fragment {
            val args = Bundle()
            val fragment = MedicationGoalsFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
