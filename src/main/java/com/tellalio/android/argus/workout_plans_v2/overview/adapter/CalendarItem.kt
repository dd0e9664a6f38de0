/*
 * Base for calendar rows; each subclass reports one of the three integer type codes declared
 * below.
 */
package com.tellalio.android.argus.workout_plans_v2.overview.adapter

abstract class CalendarItem {
    abstract val type: Int

    companion object {
        const val TYPE_DATE = 0
        const val TYPE_WORKOUT = 1
        const val TYPE_CHECKIN = 2
    }
}
