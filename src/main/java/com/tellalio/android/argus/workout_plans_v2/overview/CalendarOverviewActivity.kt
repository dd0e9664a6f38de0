/*
 * Shows the calendar overview screen by loading a container layout and pushing a
 * CalendarOverviewFragment into it; start launches this activity from any Context.
 */
package com.tellalio.android.argus.workout_plans_v2.overview

import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.tellalio.android.argus.R
import com.tellalio.android.argus.calories.common.BaseFragmentActivity

class CalendarOverviewActivity : BaseFragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_workout_plan_v2_fragment_container)

        push(CalendarOverviewFragment())
    }

    companion object {

        @JvmOverloads
        fun start(context: Context, vararg intentFlags: Int) {
            val intent = Intent(context, CalendarOverviewActivity::class.java)

            // Each flag is added with addFlags, which ORs it into the intent's existing flags, so
            // calling start with no flags launches the activity with none.
            for (flag in intentFlags) {
                intent.addFlags(flag)
            }

            context.startActivity(intent)
        }
    }
}
