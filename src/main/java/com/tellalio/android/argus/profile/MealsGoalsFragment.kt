/*
 * Lets the user set a meals goal with a seek bar and loads any stored goal back into it. The label
 * `carbsTextValue` is the state shared by the methods: the listener writes the progress into it,
 * and `saveGoal` parses that label to get the number it registers. Every progress change triggers
 * a save. `refresh` looks up the stored goal under the same key and moves the bar.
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

class MealsGoalsFragment : GoalBaseFragment() {

    private val goalsService: GoalsService = GoalsService.Default()
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_meal_goals, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This runs before the listener is attached, so this one-step nudge to the progress does
        // not trigger a save.
        requireView().findViewById<SeekBar>(R.id.seekBar).incrementProgressBy(1)
        requireView().findViewById<SeekBar>(R.id.seekBar).setOnSeekBarChangeListener(object :
            SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(
                seekBar: SeekBar,
                progress: Int,
                fromUser: Boolean
            ) {
                // The label must be written before `saveGoal`, because `saveGoal` reads its value
                // from this label, not from `progress`.
                requireView().findViewById<XMLTypefaceTextView>(R.id.carbsTextValue).text = progress.toString()
                saveGoal()
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })
    }

    override fun saveGoal() {
        super.saveGoal()
        // Parses the label back into a number, so a progress of 3 becomes "3" and then 3.0.
        val meals = requireView().findViewById<XMLTypefaceTextView>(R.id.carbsTextValue).text.toString().toDouble()
        // Errors are logged in `doOnError`. The empty error consumer in `subscribe` stops RxJava
        // from rethrowing them.
        val disposable = goalsService.registerTrackingConsumedCaloriesGoal(
            CONSUMED_CALORIES_MEALS_KEY,
            meals
        )
            .compose(SchedulersHelper.computingCompletable())
            .doOnError { Log.e(it) }
            .subscribe({}, {})
        disposable.disposeOnDetach()
    }

    override fun refresh() {
        super.refresh()
        // Nothing changes when no goal is stored, and a goal with a null value sets the bar to 0.
        // A programmatic progress change still reaches `onProgressChanged`, so loading a different
        // value also saves it again.
        goalsService.getGoalForSimpleType(CONSUMED_CALORIES_MEALS_KEY)?.let {
            requireView().findViewById<SeekBar>(R.id.seekBar).progress = it.value?.toInt() ?: 0
        }
    }

    companion object {
        /**
         * Save and refresh both use this key, so they always address the same goal.
         */
        private var CONSUMED_CALORIES_MEALS_KEY = "consumedcalories-meals"

        fun newInstance(): Fragment {
            val args = Bundle()
            val fragment = MealsGoalsFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
