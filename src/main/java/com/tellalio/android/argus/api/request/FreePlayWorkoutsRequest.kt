/*
 * Fetches one workout with a GET on a path the caller supplies and maps the JSON reply to
 * DataProgramWorkout. The tree is checked for an error reply before mapping, and any IOException
 * is rethrown as APIException.
 */
package com.tellalio.android.argus.api.request

import android.content.Context

import com.tellalio.android.argus.api.APIException
import com.tellalio.android.argus.utils.ObjectMapperProvider
import com.tellalio.android.argus.workoutplan.data.programs.DataProgramWorkout
import com.fasterxml.jackson.databind.ObjectMapper

import java.io.IOException
import java.io.InputStream

class FreePlayWorkoutsRequest(private val path: String, private val context: Context):
    AbstractAPIRequest<DataProgramWorkout>("GET") {
    override fun getEncodedPath(): String {
        return path
    }

    @Throws(APIException::class)
    override fun parseResponse(response: InputStream): DataProgramWorkout {
        try {
            val objectMapper: ObjectMapper = ObjectMapperProvider.getSharedJsonInstance()
            val node = objectMapper.readTree(response)
            ensureNotErrorOrThrowException(node)
            // The mapped workout is returned directly, with no process call on it.
            return objectMapper.treeToValue(node, DataProgramWorkout::class.java)
        } catch (e: IOException) {
            throw APIException(e)
        }
    }

}
