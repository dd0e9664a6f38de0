package com.tellalio.android.argus.heartrate_setup

import android.content.Context
import android.content.Intent
import com.tellalio.android.argus.R

/** Help for a measurement that keeps stopping before its result. */
class MeasurementINotCompletingActivity : MeasurementHelpActivity(
    R.string.heart_help_not_completing_title, R.string.heart_help_not_completing_tips) {
    companion object {
        @JvmStatic
        fun start(context: Context) = context.startActivity(Intent(context, MeasurementINotCompletingActivity::class.java))
    }
}
