package com.tellalio.android.argus.customworkouts.api

import com.tellalio.android.argus.workouts.workout_details.model.WorkoutDetailsDataModel
import com.fasterxml.jackson.annotation.JsonIgnoreProperties

/**
 * Response containing json models for user custom workouts.
 *
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class CustomWorkoutsResponse {
    /**
     * Stays an empty list when the response has no data field.
     */
    var data: List<WorkoutDetailsDataModel> = emptyList()
}
