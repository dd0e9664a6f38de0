/*
 * Downloads the next workout's details with a GET on a URL given by the caller. It maps the
 * checked JSON reply to WorkoutPlanDownloadNextWorkoutDetailModel and wraps an IOException in
 * APIException.
 */
package com.tellalio.android.argus.api.request

import com.tellalio.android.argus.api.APIException
import com.tellalio.android.argus.api.model.WorkoutPlanDownloadNextWorkoutDetailModel

import java.io.IOException
import java.io.InputStream

class WorkoutPlanDownloadNextWorkoutDetailRequest(private val url: String) : AbstractAPIRequest<WorkoutPlanDownloadNextWorkoutDetailModel>("GET") {

    override fun getEncodedPath(): String {
        // The URL is returned verbatim, without passing through formatURLEncoded, so the caller
        // supplies the final encoded path.
        return url
    }

    @Throws(APIException::class)
    override fun parseResponse(response: InputStream): WorkoutPlanDownloadNextWorkoutDetailModel {
        try {
            val objectMapper = getSharedObjectMapper()
            val node = objectMapper.readTree(response)
            ensureNotErrorOrThrowException(node)
            return objectMapper.treeToValue(node, WorkoutPlanDownloadNextWorkoutDetailModel::class.java)
        } catch (e: IOException) {
            throw APIException(e)
        }
    }
}
