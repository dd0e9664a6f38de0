/*
 * Starts a screen that inflates the workout_categories layout and pushes a GymWorkoutFragment as
 * its content. start builds the intent and adds any given flags before starting it.
 */
package com.tellalio.android.argus.fitnessbuddy.workouts

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.tellalio.android.argus.calories.common.BaseFragmentActivity
import com.tellalio.android.argus.exercises.R

class GymWorkoutActivity : BaseFragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.workout_categories)
        push(GymWorkoutFragment())
    }

    companion object {

        /**
         * Unlike the details screen's start, this one makes no explicit null check on context.
         */
        fun start(context: Context, vararg intentFlags: Int) {
            val intent = Intent(context, GymWorkoutActivity::class.java)
            for (flag in intentFlags) {
                intent.addFlags(flag)
            }
            context.startActivity(intent)
        }

        const val AA_APPLICATION_PREMIUM_SELECT: String = "AA_Application Premium Select"
        const val KEY_SELECTION_SCREEN: String = "Selection Screen"
    }
}
