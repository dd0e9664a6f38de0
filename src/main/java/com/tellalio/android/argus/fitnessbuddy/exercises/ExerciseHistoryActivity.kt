/*
 * Hosts the exercise history screen. onCreate sets the layout and a back arrow that finishes the
 * activity, then initializeFromParams pushes an ExerciseHistoryFragment for the exercise id in the
 * intent extras.
 */
package com.tellalio.android.argus.fitnessbuddy.exercises

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.tellalio.android.argus.calories.common.BaseFragmentActivity
import com.tellalio.android.argus.exercises.R
import com.tellalio.android.argus.main_menu.MaterialDesignIconMap
import kotlinx.android.synthetic.main.exercise_history_activity.*

class ExerciseHistoryActivity : BaseFragmentActivity() {

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.exercise_history_activity)
		// The arrow's label is an icon glyph taken from MaterialDesignIconMap.
		toolbar_back_arrow.text = MaterialDesignIconMap.getInstance().get("arrow_left").toString()
		if (toolbar_back_arrow != null) {
			toolbar_back_arrow.setOnClickListener {
				// Handle clicks for toolbar_back_arrow
				finish()
			}
		}
		initializeFromParams(intent)
	}

	private fun initializeFromParams(intent: Intent) {
		// Without extras, no fragment is pushed.
		if (intent.extras != null) {
			val fragment = ExerciseHistoryFragment()
			// This throws if extras exist but EXERCISE_ID is missing or not a Long.
			fragment.exerciseId = intent.extras!![EXERCISE_ID] as Long
			push(fragment as Fragment)
		}
	}

	companion object {
		const val EXERCISE_ID = "exercise_id"
	}
}
