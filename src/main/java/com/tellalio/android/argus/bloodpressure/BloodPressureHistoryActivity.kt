/*
 * Opens the blood pressure history screen. start launches the activity. onCreate turns on
 * fullscreen, inflates the layout and pushes a new BloodPressureFragment as the first content.
 * Going back suppresses the transition animation.
 */
package com.tellalio.android.argus.bloodpressure

import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.tellalio.android.argus.R
import com.tellalio.android.argus.calories.common.BaseFragmentActivity
import com.tellalio.android.argus.utils.UiUtils

import java.io.Serializable

import kotlin.jvm.JvmStatic

class BloodPressureHistoryActivity : BaseFragmentActivity(), Serializable {
    companion object{
        @JvmStatic
        fun start(context: Context) {
            context.startActivity(Intent(context, BloodPressureHistoryActivity::class.java))
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        UiUtils.setupFullscreen(this)
        setContentView(R.layout.activity_workout_plan)
        push(BloodPressureFragment.newInstance())
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Zero for both animation resources turns off the transition that super.onBackPressed may
        // have started, so it must come after that call.
        overridePendingTransition(0, 0)
    }
}
