/*
 * Fetches program workouts with a GET on a path the caller supplies and turns the JSON reply into
 * DataProgramWorkouts. parseResponse reads a tree, rejects error replies, maps the tree, and then
 * runs process with the app context on every workout before returning.
 */
package com.tellalio.android.argus.api.request

import com.tellalio.android.argus.api.APIException
import com.tellalio.android.argus.api.model.DataProgramWorkouts
import com.tellalio.android.argus.utils.AppContextProvider
import com.tellalio.android.argus.utils.ObjectMapperProvider
import com.fasterxml.jackson.databind.ObjectMapper

import java.io.IOException
import java.io.InputStream

class DataProgramWorkoutsRequest(private val path: String) : AbstractAPIRequest<DataProgramWorkouts>("GET") {
    override fun getEncodedPath(): String {
        // The path is returned unchanged, so the caller must pass it already encoded.
        return path
    }

    @Throws(APIException::class)
    override fun parseResponse(response: InputStream): DataProgramWorkouts {
        try {
            val objectMapper: ObjectMapper = ObjectMapperProvider.getSharedJsonInstance()
            val node = objectMapper.readTree(response)
            ensureNotErrorOrThrowException(node)
            val data: DataProgramWorkouts = objectMapper.treeToValue(node, DataProgramWorkouts::class.java)
            // When the list is null, processing is skipped and the mapped object is returned as it
            // is.
            data.dataProgramWorkouts?.let {
                val context = AppContextProvider.getContext()
                for (dataProgramWorkout in it) {
                    dataProgramWorkout.process(context)
                }
            }
            return data
        } catch (e: IOException) {
            throw APIException(e)
        }
    }


}
