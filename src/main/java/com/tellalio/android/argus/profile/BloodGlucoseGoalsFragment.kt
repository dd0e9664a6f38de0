/*
 * Lets the user pick a blood glucose goal on a seek bar and stores it through the goals service.
 * The listener set in onViewCreated shows each new value in the glucose label and calls saveGoal,
 * which reads the bar again, clamps it and registers the goal off the main thread. refresh loads
 * any stored goal back into the bar. The service and goal key live in the companion object, so
 * every instance of this fragment shares them. A tap on the connect-now row opens CGMActivity.
 */
package com.tellalio.android.argus.profile

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.SeekBar
import androidx.fragment.app.Fragment
import com.tellalio.android.argus.R
import com.tellalio.android.argus.SchedulersHelper
import com.tellalio.android.argus.goals.GoalsService
import com.tellalio.android.argus.main_menu.CGMActivity
import com.tellalio.android.argus.utils.logOnError
import com.tellalio.android.argus.view.XMLTypefaceTextView

/**
 * A simple [Fragment] subclass.
 * Use the [BloodGlucoseGoalsFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class BloodGlucoseGoalsFragment : GoalBaseFragment() {

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_blood_glucose_goals, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Moves the bar up one step before the listener is attached, so this move changes no label
        // and saves nothing.
        requireView().findViewById<SeekBar>(R.id.seekBar).incrementProgressBy(MIN_PROGRESS)
        requireView().findViewById<SeekBar>(R.id.seekBar).setOnSeekBarChangeListener(object :
            SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress_: Int, fromUser: Boolean) {
                var progress = progress_
                // Values at or below MIN_PROGRESS become MIN_PROGRESS, so 0 is shown and saved as
                // 1. The rounding below snaps to a multiple of MIN_PROGRESS, and with a step of 1
                // a value such as 73 stays 73.
                if (seekBar.progress <= MIN_PROGRESS) {
                    progress = MIN_PROGRESS
                }
                progress = progress / MIN_PROGRESS * MIN_PROGRESS
                requireView().findViewById<XMLTypefaceTextView>(R.id.glucoseValue).text =
                    progress.toString()
                saveGoal()
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })
        requireView().findViewById<RelativeLayout>(R.id.connectNowLayout).setOnClickListener {
            CGMActivity.start(
                requireActivity()
            )
        }
    }


    override fun saveGoal() {
        super.saveGoal()
        var progress = requireView().findViewById<SeekBar>(R.id.seekBar).progress
        // Repeats the listener's clamping so the stored value matches the label. The result is
        // sent as a Double, and only errors are acted on, through logOnError.
        if (requireView().findViewById<SeekBar>(R.id.seekBar).progress <= MIN_PROGRESS) {
            progress = MIN_PROGRESS
        }
        progress = progress / MIN_PROGRESS * MIN_PROGRESS

        goalsService.registerTrackingGlucoseGoal(
            GOAL_KEY,
            progress.toDouble()
        ).compose(SchedulersHelper.computingCompletable()).subscribe({ }, logOnError).disposeOnDetach()
    }

    override fun refresh() {
        super.refresh()

        val goalData = goalsService.getGoalForSimpleType(GOAL_KEY)
        // Without a stored goal the bar keeps its position. A stored goal with a null value sets
        // it to 0, and any change of position fires the listener, which saves the value again.
        if (goalData != null) {
            requireView().findViewById<SeekBar>(R.id.seekBar).progress = goalData.value?.toInt() ?: 0
        }
    }

    companion object {
        private const val MIN_PROGRESS = 1
        private val goalsService = GoalsService.Default()
        private var GOAL_KEY = goalsService.buildGoalKey("glucose", "measurements")

        /**
         * Use this factory method to create a new instance of
         * this fragment.
         *
         * @return A new instance of fragment BloodGlucoseGoalsFragment.
         */

        fun newInstance(): Fragment {
            val fragment = BloodGlucoseGoalsFragment()
            val args = Bundle()
            fragment.arguments = args
            return fragment
        }
    }
}
