/*
 * Issues a GET on the caller-supplied path and maps the JSON reply to
 * WorkoutPlanDownloadNextWorkoutDetailModel.
 */
package com.tellalio.android.argus.api.request

import com.tellalio.android.argus.api.APIException
import com.tellalio.android.argus.api.model.WorkoutPlanDownloadNextWorkoutDetailModel
import com.fasterxml.jackson.databind.JsonNode
import java.io.IOException
import java.io.InputStream

/**
 * Download Next Workout Details
 */
class WorkoutPlanWorkoutDetailRequest(private val path: String) : AbstractAPIRequest<WorkoutPlanDownloadNextWorkoutDetailModel>("GET") {
    override fun getEncodedPath(): String {
        return path
    }

    @Throws(APIException::class)
    override fun parseResponse(response: InputStream): WorkoutPlanDownloadNextWorkoutDetailModel {
        // The reply is read into a tree, checked by ensureNotErrorOrThrowException, then mapped.
        // Read and parse failures are rethrown as APIException, and so are mapping errors from
        // treeToValue, since they are IOExceptions too.
        try {
            val objectMapper = getSharedObjectMapper()

            val node: JsonNode = objectMapper.readTree(response)
            ensureNotErrorOrThrowException(node)
            return objectMapper.treeToValue(node, WorkoutPlanDownloadNextWorkoutDetailModel::class.java)
        } catch (e: IOException) {
            throw APIException(e)
        }
    }

}
