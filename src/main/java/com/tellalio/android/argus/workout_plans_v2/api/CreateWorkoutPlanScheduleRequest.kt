/*
 * Sends a workout plan schedule to the server as a POST to the scheduled workouts path under the
 * default session. The schedule is serialized with Jackson into one form parameter, and the
 * server's reply is mapped back into a WorkoutPlanScheduleJson.
 */
package com.tellalio.android.argus.workout_plans_v2.api

import com.tellalio.android.argus.api.request.MappedResponseRequest
import com.tellalio.android.argus.authentication.SessionController
import com.tellalio.android.argus.utils.Log
import com.tellalio.android.argus.workout_plans_v2.overview.model.WorkoutPlanScheduleJson
import com.fasterxml.jackson.core.JsonProcessingException
import com.fasterxml.jackson.databind.ObjectMapper

/**
 * Request for creating a new workout plan schedule.
 */
class CreateWorkoutPlanScheduleRequest(
        val workout: WorkoutPlanScheduleJson
) : MappedResponseRequest<WorkoutPlanScheduleJson>("POST", SessionController.getDefaultSession()) {

    /**
     * If serialization throws JsonProcessingException, the error is only logged and an empty map
     * is returned, so the POST goes out without the "json" parameter.
     */
    override fun getHttpParameters(): MutableMap<String, String> {
        val map = HashMap<String, String>()
        val mapper = ObjectMapper()
        try {
            val json = mapper.writeValueAsString(workout)
            map["json"] = json
        } catch (e: JsonProcessingException) {
            Log.e("EditExerciseRequest", "Failed to prepare json", e)
        }

        return map
    }

    override fun getEncodedPath(): String {
        return "/v2/data/scheduled_workouts/"
    }

    override fun getResponseType(): Class<WorkoutPlanScheduleJson> = WorkoutPlanScheduleJson::class.java
}
