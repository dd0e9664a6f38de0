/*
 * Opens the details screen for one workout. start packs the workout id into an intent, and
 * onCreate reads it back and pushes a WorkoutDetailsFragment for it.
 */
package com.tellalio.android.argus.workouts.workout_details

import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.tellalio.android.argus.calories.common.BaseFragmentActivity
import com.tellalio.android.argus.exercises.R
import com.tellalio.android.argus.fitnessbuddy.workout_details.WorkoutDetailsFragment
import com.tellalio.android.argus.utils.Asserts

class WorkoutDetailsActivity : BaseFragmentActivity() {

    companion object {
        const val WORKOUT_ID = "WORKOUT_ID"

        /**
         * Puts the workout id as the WORKOUT_ID extra and adds the given flags.
         */
        fun start(context: Context, workoutId: Int, vararg intentFlags: Int) {
            Asserts.assertNotNull("context", context)

            val intent = Intent(context, WorkoutDetailsActivity::class.java)
            intent.putExtra(WORKOUT_ID, workoutId)
            // Each flag is added with addFlags, which ORs it into the flags already set.
            intentFlags.forEach { intent.addFlags(it) }
            context.startActivity(intent)

        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.workout_categories)

        // Missing extras give 0, and getInt also returns 0 when the key is absent.
        val workOutId = intent.extras?.getInt(WORKOUT_ID) ?: 0
        push(WorkoutDetailsFragment().apply {
            // The fragment gets the id minus one, so id 5 becomes 4 and a missing id becomes -1.
            setWorkoutId(workOutId-1)
        })

    }

}
