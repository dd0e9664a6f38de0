package com.tellalio.android.argus.workout_plans_v2.overview.adapter

/**
 * A day heading in the schedule list; text is the formatted date.
 */
class DateItem : CalendarItem() {
    var text: String = ""

    override val type: Int
        get() = TYPE_DATE
}
