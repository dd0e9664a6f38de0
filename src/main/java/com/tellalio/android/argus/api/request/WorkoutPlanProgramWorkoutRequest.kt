/*
 * Fetches one program workout with a GET on the path given to the constructor and maps the reply
 * to DataProgramWorkout.
 */
package com.tellalio.android.argus.api.request

import com.tellalio.android.argus.api.APIException
import com.tellalio.android.argus.workoutplan.data.programs.DataProgramWorkout
import com.fasterxml.jackson.databind.JsonNode
import java.io.IOException
import java.io.InputStream

/**
 * Downloads a workout of a program
 */
class WorkoutPlanProgramWorkoutRequest(
        /**
         * Encoded path
         */
        private val path: String) : AbstractAPIRequest<DataProgramWorkout>("GET") {
    override fun getEncodedPath(): String {
        return path
    }

    @Throws(APIException::class)
    override fun parseResponse(response: InputStream): DataProgramWorkout {
        // The tree goes through ensureNotErrorOrThrowException before mapping. Read and JSON
        // parsing failures are IOExceptions, so they surface as APIException.
        try {
            val objectMapper = getSharedObjectMapper()
            val node: JsonNode = objectMapper.readTree(response)
            ensureNotErrorOrThrowException(node)
            return objectMapper.treeToValue(node, DataProgramWorkout::class.java)
        } catch (e: IOException) {
            throw APIException(e)
        }
    }

}
