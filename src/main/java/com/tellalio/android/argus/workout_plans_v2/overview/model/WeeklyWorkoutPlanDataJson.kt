/*
 * Top-level holder that Jackson fills from a JSON object whose "data" key lists weekly plans.
 */
package com.tellalio.android.argus.workout_plans_v2.overview.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
class WeeklyWorkoutPlanDataJson {

    @JsonProperty("data")
    var data: MutableList<WeeklyWorkoutPlanJson> = ArrayList()
}
