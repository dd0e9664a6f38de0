/*
 * Sends a PUT for an existing custom workout on the default session, addressed by the workout's
 * backendId. The whole model is serialized into a single "json" HTTP parameter rather than a
 * request body.
 */
package com.tellalio.android.argus.customworkouts.api

import com.tellalio.android.argus.api.request.MappedResponseRequest
import com.tellalio.android.argus.authentication.SessionController
import com.tellalio.android.argus.utils.Log
import com.tellalio.android.argus.workouts.workout_details.model.WorkoutDetailsDataModel
import com.fasterxml.jackson.core.JsonProcessingException
import com.fasterxml.jackson.databind.ObjectMapper

import java.util.HashMap

class EditCustomWorkoutRequest(val workout: WorkoutDetailsDataModel) : MappedResponseRequest<WorkoutDetailsDataModel>("PUT", SessionController.getDefaultSession()) {
    override fun getEncodedPath(): String = "/v2/data/custom_workouts/${workout.backendId}"

    override fun getResponseType() = WorkoutDetailsDataModel::class.java

    override fun getHttpParameters(): MutableMap<String, String> {
        val params = HashMap<String, String>()
        val mapper = ObjectMapper()
        try {
            val workoutAsJson: String = mapper.writeValueAsString(workout)
            params["json"] = workoutAsJson
        } catch (e: JsonProcessingException) {
            Log.e("EditExerciseRequest", "Failed to prepare json", e)
        }
        // If serialization fails, the error is only logged and an empty map comes back, so the PUT
        // goes out without a json parameter.
        return params
    }
}
