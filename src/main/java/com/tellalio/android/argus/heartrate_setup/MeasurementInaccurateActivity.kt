/*
 * Passes the inaccurate-result title and tips to MeasurementHelpActivity, which lays them out.
 */
package com.tellalio.android.argus.heartrate_setup

import android.content.Context
import android.content.Intent
import com.tellalio.android.argus.R

/** Help for a measurement whose result looks wrong. */
class MeasurementInaccurateActivity : MeasurementHelpActivity(
    R.string.heart_help_inaccurate_title, R.string.heart_help_inaccurate_tips) {
    companion object {
        /**
         * Lets Java call MeasurementInaccurateActivity.start(context) without going through
         * Companion.
         */
        @JvmStatic
        fun start(context: Context) = context.startActivity(Intent(context, MeasurementInaccurateActivity::class.java))
    }
}
