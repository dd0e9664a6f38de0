/*
 * A workout row in the schedule list that reports type 1, so the adapter inflates the workout
 * layout and binds it.
 */
package com.tellalio.android.argus.workout_plans_v2.overview.adapter

import com.tellalio.android.argus.workout_plans_v2.overview.model.WorkoutDayJson

class WorkoutItem(val id: String?): CalendarItem() {
    var completed: Boolean = false
    var duration: Int = 0
    lateinit var workout: WorkoutDayJson

    override val type: Int get() {
        return 1
    }
}
