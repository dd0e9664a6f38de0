/*
 * Downloads the details of one workout within a program. The GET path is built from the program's
 * server ID and the workout ID, and the checked JSON reply is mapped to
 * WorkoutPlanProgramWorkoutDetailsModel.
 */
package com.tellalio.android.argus.api.request

import com.tellalio.android.argus.api.APIException
import com.tellalio.android.argus.api.model.WorkoutPlanProgramWorkoutDetailsModel

import java.io.IOException
import java.io.InputStream

class WorkoutPlanDownloadProgramWorkoutDetailsRequest(private val mServerId: String, private val mId: String) : AbstractAPIRequest<WorkoutPlanProgramWorkoutDetailsModel>("GET") {

    override fun getEncodedPath(): String {
        // The arguments fill the placeholders in order, so swapping mServerId and mId would
        // request the wrong resource.
        return formatURLEncoded(ENCODED_PATH_FORMAT_FOR_USER, mServerId, mId)
    }

    @Throws(APIException::class)
    override fun parseResponse(response: InputStream): WorkoutPlanProgramWorkoutDetailsModel {
        try {
            val objectMapper = getSharedObjectMapper()
            val node = objectMapper.readTree(response)
            ensureNotErrorOrThrowException(node)
            return objectMapper.treeToValue(node, WorkoutPlanProgramWorkoutDetailsModel::class.java)
        } catch (e: IOException) {
            throw APIException(e)
        }
    }

    companion object {
        /**
         * With server ID 7 and workout ID 3, this format gives
         * programs/v1/programs/7/workouts/3/details.
         */
        private const val ENCODED_PATH_FORMAT_FOR_USER = "programs/v1/programs/%s/workouts/%s/details"
    }
}
