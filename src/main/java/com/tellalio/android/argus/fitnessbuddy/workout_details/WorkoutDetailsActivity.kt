/*
 * Opens a screen with one workout's details. start puts the workout id into the intent as an
 * extra, and onCreate reads it back, gives it to a new WorkoutDetailsFragment and pushes that
 * fragment.
 */
package com.tellalio.android.argus.fitnessbuddy.workout_details

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.tellalio.android.argus.calories.common.BaseFragmentActivity
import com.tellalio.android.argus.exercises.R
import com.tellalio.android.argus.utils.Asserts

class WorkoutDetailsActivity : BaseFragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.workout_categories)
        var workoutId = 0
        // When the intent has no extras, the block is skipped and workoutId stays 0.
        intent.extras?.apply {
            workoutId = getInt(WORKOUT_ID)
        }
        val fragment = WorkoutDetailsFragment()
        // The fragment gets the id minus one, so an id of 5 becomes 4 and a missing id becomes -1.
        fragment.setWorkoutId(workoutId - 1)
        push(fragment)
    }

    companion object {
        val WORKOUT_ID = "WORKOUT_ID"

        fun start(context: Context, workoutId: Int, vararg intentFlags: Int) {
            Asserts.assertNotNull("context", context)
            val intent = Intent(context, WorkoutDetailsActivity::class.java)
            intent.putExtra(WORKOUT_ID, workoutId)
            // Each flag is OR'ed into the intent's flags. With none given, the intent keeps its
            // default flags.
            for (flag in intentFlags) {
                intent.addFlags(flag)
            }
            context.startActivity(intent)
        }
    }
}
