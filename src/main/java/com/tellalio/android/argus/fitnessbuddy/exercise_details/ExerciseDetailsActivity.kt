/*
 * Opens the exercise detail screen. start packs an exercise id and two flags into an Intent, and
 * onCreate reads them back under the same keys and pushes an ExerciseDetailsFragment built from
 * them. Missing extras fall back to id 0 and false flags, so the activity always has values to
 * pass to the fragment.
 */
package com.tellalio.android.argus.fitnessbuddy.exercise_details

import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.tellalio.android.argus.calories.common.BaseFragmentActivity
import com.tellalio.android.argus.exercises.R

class ExerciseDetailsActivity : BaseFragmentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.workout_categories)
        val intentExtras = intent.extras
        // A null extras bundle and an absent key both give 0.
        val exerciseId = intentExtras?.getLong(EXERCISE_ID, 0) ?: 0L
        val addExercise = intentExtras?.getBoolean(ADD_EXERCISE_OPTION) ?: false
        val hideLogButton = intentExtras?.getBoolean(HIDE_LOG_BUTTON) ?: false
        push(ExerciseDetailsFragment.create(exerciseId, addExercise, hideLogButton))
    }

    companion object {
        const val EXERCISE_ID = "EXERCISE_ID"
        const val ADD_EXERCISE_OPTION = "add_exercise_option"
        const val HIDE_LOG_BUTTON = "hide_log_button"
        /**
         * Both flags default to false, which matches what onCreate assumes when an extra is
         * absent.
         */
        fun start(
            context: Context,
            exerciseId: Long,
            addExerciseOption: Boolean = false,
            hideLogButton: Boolean = false
        ) {
            val intent = Intent(context, ExerciseDetailsActivity::class.java)
            intent.putExtra(EXERCISE_ID, exerciseId)
            intent.putExtra(ADD_EXERCISE_OPTION, addExerciseOption)
            intent.putExtra(HIDE_LOG_BUTTON, hideLogButton)
            context.startActivity(intent)
        }
    }
}
