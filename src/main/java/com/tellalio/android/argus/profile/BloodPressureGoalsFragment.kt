/*
 * Shows a yes/no switch, built on a seek bar, for tracking blood pressure and keeps the choice in
 * the goals service. The listener set in onViewCreated labels position 1 as YES and any other
 * position as NO, then calls saveGoal. saveGoal registers the position as the goal value and, at
 * 0, also asks the service to remove the goal. refresh reads the stored goal back and defaults to
 * YES when none exists. The service and key are companion members shared by all instances.
 */
package com.tellalio.android.argus.profile

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import androidx.fragment.app.Fragment
import com.tellalio.android.argus.R
import com.tellalio.android.argus.SchedulersHelper
import com.tellalio.android.argus.goals.GoalsService
import com.tellalio.android.argus.utils.Log
import com.tellalio.android.argus.view.XMLTypefaceTextView

/**
 * A simple [Fragment] subclass.
 * Use the [BloodPressureGoalsFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class BloodPressureGoalsFragment : GoalBaseFragment() {

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_blood_pressure_goals, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<SeekBar>(R.id.seekBar).setOnSeekBarChangeListener(object :
            SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                if (progress == 1) {
                    requireView().findViewById<XMLTypefaceTextView>(R.id.bloodPressureValue).text =
                        "YES"
                } else {
                    requireView().findViewById<XMLTypefaceTextView>(R.id.bloodPressureValue).text =
                        "NO"
                }
                // Runs on every change, including ones made by refresh, so restoring a goal also
                // stores it again.
                saveGoal()
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })
    }

    override fun saveGoal() {
        super.saveGoal()

        val progress = requireView().findViewById<SeekBar>(R.id.seekBar).progress
        // Errors are logged by doOnError and then absorbed by the empty error handler in
        // subscribe, so a failed save shows nothing to the user.
        goalsService
            .registerTrackingBloodPressureGoal(GOALKEY, progress.toDouble())
            .compose(SchedulersHelper.computingCompletable())
            .doOnError { e: Throwable? -> Log.e(e) }
            .subscribe({}, {})
            .disposeOnDetach()
        // Position 0 both registers a goal of 0.0 and requests its removal. The two calls are
        // separate subscriptions, and each is disposed when the fragment detaches.
        if (progress == 0) {
            goalsService.removeTrackingGoal(GOALKEY)
                .compose(SchedulersHelper.computingCompletable()).subscribe({}, { e: Throwable? -> Log.e(e) }).disposeOnDetach()
        }
    }

    override fun refresh() {
        super.refresh()
        val goalData = goalsService.getGoalForSimpleType(GOALKEY)
        if (goalData != null) {
            // A null stored value maps to position 0 (NO), while a value such as 1.9 truncates to
            // 1 and shows YES.
            requireView().findViewById<SeekBar>(R.id.seekBar).progress = goalData.value?.toInt() ?: 0
            if (requireView().findViewById<SeekBar>(R.id.seekBar).progress == 1) {
                requireView().findViewById<XMLTypefaceTextView>(R.id.bloodPressureValue).text =
                    "YES"
            } else {
                requireView().findViewById<XMLTypefaceTextView>(R.id.bloodPressureValue).text =
                    "NO"
            }
        } else {
            // With no stored goal the switch defaults to YES. If this moves the bar, the listener
            // fires and saves 1.0 as a new goal.
            requireView().findViewById<SeekBar>(R.id.seekBar).progress = 1
            requireView().findViewById<XMLTypefaceTextView>(R.id.bloodPressureValue).text =
                "YES"
        }
    }

    companion object {
        private val goalsService = GoalsService.Default()
        private var GOALKEY = goalsService.buildGoalKey("bloodpressure", "measurements")

        /**
         * Use this factory method to create a new instance of
         * this fragment.
         *
         * @return A new instance of fragment BloodPressureGoalsFragment.
         */

        fun newInstance(): Fragment {
            val fragment = BloodPressureGoalsFragment()
            val args = Bundle()
            fragment.arguments = args
            return fragment
        }
    }
}
