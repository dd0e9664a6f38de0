/*
 * Sends a DELETE for one custom workout on the default session; the id goes into the path, so id
 * 42 targets /v2/data/custom_workouts/42.
 */
package com.tellalio.android.argus.customworkouts.api

import com.tellalio.android.argus.api.request.MappedResponseRequest
import com.tellalio.android.argus.authentication.SessionController

/**
 * Request deleting the specified custom workout.
 *
 */
class DeleteCustomWorkoutRequest(val id: Long) : MappedResponseRequest<Any>("DELETE", SessionController.getDefaultSession()) {
    override fun getEncodedPath(): String = "/v2/data/custom_workouts/$id"

    override fun getResponseType() = Any::class.java
}
