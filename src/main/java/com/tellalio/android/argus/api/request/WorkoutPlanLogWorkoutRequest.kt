/*
 * Sends a POST that logs one workout against a schedule. The schedule ID fills the path template,
 * and the workout ID travels as a one-field JSON object in the "json" parameter. The reply is only
 * checked for an error and gives no data back, so a call that does not throw always returns true.
 */
package com.tellalio.android.argus.api.request

import com.tellalio.android.argus.api.APIException
import com.tellalio.android.argus.utils.Log
import com.tellalio.android.argus.utils.ObjectMapperProvider
import com.fasterxml.jackson.core.JsonProcessingException
import com.fasterxml.jackson.databind.JsonNode
import java.io.IOException
import java.io.InputStream
import java.util.HashMap

class WorkoutPlanLogWorkoutRequest(private val scheduleID: String, private val workoutId: String) : AbstractAPIRequest<Boolean>("POST") {
    override fun getEncodedPath(): String {
        return formatURLEncoded(ENCODED_PATH_FORMAT_FOR_USER, scheduleID)
    }

    override fun getHttpParameters(): Map<String, String> {
        // If serializing the object node fails, the error is logged and an empty map is returned,
        // so the request goes out with no "json" parameter.
        val schedulePlanParameters: MutableMap<String, String> = HashMap()
        val objectMapper = ObjectMapperProvider.getSharedJsonInstance()
        val schedule_workout = objectMapper.createObjectNode()
        schedule_workout.put("workout_id", workoutId)
        try {
            val schedule_workout_string = objectMapper.writeValueAsString(schedule_workout)
            schedulePlanParameters["json"] = schedule_workout_string
        } catch (e: JsonProcessingException) {
            Log.e(TAG, "JsonProcessingException httpparameters ", e)
        }
        return schedulePlanParameters
    }

    @Throws(APIException::class)
    override fun parseResponse(response: InputStream): Boolean {
        // Jackson's JsonProcessingException extends IOException, so malformed JSON, like a failed
        // read, is rethrown as APIException.
        try {
            val objectMapper = getSharedObjectMapper()

            val node: JsonNode = objectMapper.readTree(response)
            ensureNotErrorOrThrowException(node)


        } catch (e: IOException) {
            throw APIException(e)
        }
        return true
    }

    companion object {

        /**
         * Logs the finished workout of a schedule
         * **JSON Object:**
         * ```json
         * {
         * "workout_id":"d8de9db7ecb4c4b55c86bb6d26a6b972"
         * }
         * ```
         */

        private const val ENCODED_PATH_FORMAT_FOR_USER = "programs/v1/schedules/%s/log"
        private val TAG = WorkoutPlanLogWorkoutRequest::class.java.simpleName
    }

}
