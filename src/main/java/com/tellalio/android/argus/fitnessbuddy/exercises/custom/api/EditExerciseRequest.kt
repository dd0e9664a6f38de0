/*
 * Describes the PUT that updates a custom exercise under the default session, at a path built from
 * exerciseId, which becomes /v2/data/custom_exercises/0 when left at its default. The exercise is
 * sent as a JSON string under the "json" HTTP parameter.
 */
package com.tellalio.android.argus.fitnessbuddy.exercises.custom.api

import com.tellalio.android.argus.api.request.MappedResponseRequest
import com.tellalio.android.argus.authentication.SessionController
import com.tellalio.android.argus.fitnessbuddy.exercises.custom.model.CustomExercise
import com.tellalio.android.argus.utils.Log
import com.fasterxml.jackson.core.JsonProcessingException
import com.fasterxml.jackson.databind.ObjectMapper

class EditExerciseRequest(
    val exercise: CustomExercise,
    val userId: String?,
    val exerciseId: Long = 0
) : MappedResponseRequest<CustomExercise>("PUT", SessionController.getDefaultSession()) {


    /**
     * A new ObjectMapper serializes the exercise here. If serialization throws
     * JsonProcessingException, the error is logged and the map comes back empty, so the request is
     * sent with no json parameter.
     */
    override fun getHttpParameters(): MutableMap<String, String> {
        val exerciseHashMap = HashMap<String,String>()
        val mapper = ObjectMapper()
        try {
            val json = mapper.writeValueAsString(exercise)
            exerciseHashMap["json"] = json
        } catch (e: JsonProcessingException) {
            Log.e("EditExerciseRequest", "Failed to prepare json", e)
        }
        return exerciseHashMap
    }

    override fun getEncodedPath(): String {
        return "/v2/data/custom_exercises/$exerciseId"
    }

    override fun getResponseType(): Class<CustomExercise> {
        return  CustomExercise::class.java
    }
}
