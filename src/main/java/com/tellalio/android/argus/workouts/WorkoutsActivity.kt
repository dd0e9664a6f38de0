/*
 * Opens the workouts screen by setting its layout and pushing a WorkoutsFragment through the push
 * method inherited from BaseFragmentActivity. The start helper launches it with any intent flags
 * the caller passes.
 */
package com.tellalio.android.argus.workouts

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.tellalio.android.argus.calories.common.BaseFragmentActivity
import com.tellalio.android.argus.exercises.R
import com.tellalio.android.argus.utils.Asserts
import java.io.Serializable

class WorkoutsActivity : BaseFragmentActivity(), Serializable {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.setContentView(R.layout.workout_categories)
        push(WorkoutsFragment.newInstance())
    }

    companion object {
        /**
         * Each flag is added in turn through addFlags, so calling with no flags gives a plain
         * intent.
         */
        fun start(context: Context, vararg intentFlags: Int) {
            Asserts.assertNotNull("context", context)
            val starter = Intent(context, WorkoutsActivity::class.java)
            for (flag in intentFlags) {
                starter.addFlags(flag)
            }
            context.startActivity(starter)
        }
        /**
         * Event name and parameter key, matching the literals TopRatedWorkouts passes to the
         * Facebook logger.
         */
        const val AA_APPLICATION_PREMIUM_SELECT = "AA_Application Premium Select"
        const val KEY_SELECTION_SCREEN = "Selection Screen"
    }
}
