/*
 * Queries a schedule's next endpoint with a GET whose path is built from the schedule ID. The JSON
 * reply is checked for an error and then mapped to WorkoutPlanCheckStateModel, and an IOException
 * becomes APIException.
 */
package com.tellalio.android.argus.api.request

import com.tellalio.android.argus.api.APIException
import com.tellalio.android.argus.api.model.WorkoutPlanCheckStateModel

import java.io.IOException
import java.io.InputStream

class WorkoutPlanCheckStateRequest(private val scheduleID:String) : AbstractAPIRequest<WorkoutPlanCheckStateModel>("GET") {

    override fun getEncodedPath(): String {
        return formatURLEncoded(ENCODED_PATH_FORMAT_FOR_USER, scheduleID)
    }

    @Throws(APIException::class)
    override fun parseResponse(response: InputStream): WorkoutPlanCheckStateModel {
        try {
            val objectMapper = getSharedObjectMapper()
            val node = objectMapper.readTree(response)
            ensureNotErrorOrThrowException(node)
            return objectMapper.treeToValue(node, WorkoutPlanCheckStateModel::class.java)
        } catch (e: IOException) {
            throw APIException(e)
        }
    }

    companion object {
        /**
         * The single %s receives scheduleID through formatURLEncoded, so an ID of 42 gives
         * programs/v1/schedules/42/next.
         */
        private const val ENCODED_PATH_FORMAT_FOR_USER = "programs/v1/schedules/%s/next"
    }
}
