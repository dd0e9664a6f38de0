package com.tellalio.android.argus.workout_plans_v2.overview.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Wrapper for the "data" field of the response, holding the list of workout plan schedules.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class WorkoutPlanDataJson {
    /**
     * Stays empty when the response lacks "data", so callers can iterate without a null check.
     */
    @JsonProperty("data")
    var data: MutableList<WorkoutPlanScheduleJson> = ArrayList()
}
