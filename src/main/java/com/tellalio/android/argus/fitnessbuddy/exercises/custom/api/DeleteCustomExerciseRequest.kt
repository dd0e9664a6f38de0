/*
 * Describes the DELETE of one custom exercise, addressed by its id in the path, under a session
 * the caller must supply; the response is typed only as Any.
 */
package com.tellalio.android.argus.fitnessbuddy.exercises.custom.api

import com.tellalio.android.argus.api.model.Session
import com.tellalio.android.argus.api.request.MappedResponseRequest

class DeleteCustomExerciseRequest(
    var exerciseId: Long,
    var session: Session
) : MappedResponseRequest<Any>("DELETE", session) {

    override fun getEncodedPath(): String {
        return "/v2/data/custom_exercises/$exerciseId"
    }

    override fun getResponseType(): Class<Any> {
        return Any::class.java
    }
}
