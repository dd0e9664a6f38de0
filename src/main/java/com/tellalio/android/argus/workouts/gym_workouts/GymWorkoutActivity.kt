/*
 * Opens the gym workout screen: onCreate sets the workout_categories layout and pushes a new
 * GymWorkoutFragment. The companion holds the analytics event name and key that the fragment logs.
 */
package com.tellalio.android.argus.workouts.gym_workouts

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.tellalio.android.argus.calories.common.BaseFragmentActivity
import com.tellalio.android.argus.exercises.R

class GymWorkoutActivity : BaseFragmentActivity(){

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.workout_categories)
        push(GymWorkoutFragment())
    }

    companion object {
        const val AA_APPLICATION_PREMIUM_SELECT = "AA_Application Premium Select"
        const val KEY_SELECTION_SCREEN = "Selection Screen"

        /**
         * Adds each given flag to the intent before starting it. If no flags are given, a plain
         * intent is started.
         */
        fun start(context: Context, vararg intentFlags: Int) {
            val intent = Intent(context, GymWorkoutActivity::class.java)
            for (flag in intentFlags) {
                intent.addFlags(flag)
            }
            context.startActivity(intent)
        }
    }
}
