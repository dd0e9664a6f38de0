/*
 * Downloads the workout list of one program with a GET whose path is built from the program's
 * server ID. The JSON reply is checked and then mapped to WorkoutPlanProgramDetailsModel. An
 * IOException from reading or mapping becomes APIException.
 */
package com.tellalio.android.argus.api.request

import com.tellalio.android.argus.api.APIException
import com.tellalio.android.argus.api.model.WorkoutPlanProgramDetailsModel

import java.io.IOException
import java.io.InputStream

class WorkoutPlanDownloadProgramDetailsRequest(private val mServerId: String) : AbstractAPIRequest<WorkoutPlanProgramDetailsModel>("GET") {

    override fun getEncodedPath(): String {
        return formatURLEncoded(ENCODED_PATH_FORMAT_FOR_USER, mServerId)
    }

    @Throws(APIException::class)
    override fun parseResponse(response: InputStream): WorkoutPlanProgramDetailsModel {
        try {
            val objectMapper = getSharedObjectMapper()
            val node = objectMapper.readTree(response)
            ensureNotErrorOrThrowException(node)
            return objectMapper.treeToValue(node, WorkoutPlanProgramDetailsModel::class.java)
        } catch (e: IOException) {
            throw APIException(e)
        }
    }

    companion object {
        /**
         * mServerId fills the %s through formatURLEncoded, so an ID of 7 yields
         * programs/v1/programs/7/workouts.
         */
        private const val ENCODED_PATH_FORMAT_FOR_USER = "programs/v1/programs/%s/workouts"
    }
}
