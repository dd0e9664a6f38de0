/*
 * Holds one week of a plan: the week label and its workout days, mapped by Jackson from the "week"
 * and "days" keys.
 */
package com.tellalio.android.argus.workout_plans_v2.overview.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
class WeeklyWorkoutPlanJson {

    @JsonProperty("week")
    var weekName = ""

    @JsonProperty("days")
    var workoutDays: MutableList<WorkoutDayJson> = ArrayList()

    /**
     * The leading newline keeps each week on its own line when a list of weeks is printed.
     */
    override fun toString(): String {
        return "\nWeeklyWorkoutPlanJson(weekName='$weekName', workoutDays=$workoutDays)"
    }
}
