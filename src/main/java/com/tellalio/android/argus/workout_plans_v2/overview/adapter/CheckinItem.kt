/*
 * Calendar row that carries a CheckIn and reports TYPE_CHECKIN. The checkin field must be assigned
 * before it is read.
 */
package com.tellalio.android.argus.workout_plans_v2.overview.adapter

import com.tellalio.android.argus.api.model.CheckIn

class CheckinItem : CalendarItem() {
    lateinit var checkin: CheckIn

    override
    val type: Int
        get() = TYPE_CHECKIN
}
