/*
 * Downloads the next workout with a GET on a URL given by the caller and maps the reply to
 * DataProgramWorkout once ensureNotErrorOrThrowException has passed.
 */
package com.tellalio.android.argus.api.request

import com.tellalio.android.argus.api.APIException
import com.tellalio.android.argus.workoutplan.data.programs.DataProgramWorkout

import java.io.IOException
import java.io.InputStream

class WorkoutPlanDownloadNextWorkoutRequest(private val url: String) : AbstractAPIRequest<DataProgramWorkout>("GET") {

    override fun getEncodedPath(): String {
        return url
    }

    @Throws(APIException::class)
    override fun parseResponse(response: InputStream): DataProgramWorkout {
        try {
            val objectMapper = getSharedObjectMapper()
            val node = objectMapper.readTree(response)
            // This check runs before treeToValue, so an error reply is rejected before any mapping
            // is tried.
            ensureNotErrorOrThrowException(node)
            return objectMapper.treeToValue(node, DataProgramWorkout::class.java)
        } catch (e: IOException) {
            throw APIException(e)
        }
    }

}
