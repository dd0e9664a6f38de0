/*
 * Describes the GET of all custom exercises, on the same path the create request posts to, with
 * the result typed as a single CustomExercises value; the caller supplies the session, which may
 * be null.
 */
package com.tellalio.android.argus.fitnessbuddy.exercises.custom.api

import com.tellalio.android.argus.api.model.Session
import com.tellalio.android.argus.api.request.MappedResponseRequest
import com.tellalio.android.argus.fitnessbuddy.exercises.custom.model.CustomExercises

class CustomExercisesRequest(var session: Session?) :
    MappedResponseRequest<CustomExercises>("GET", session) {
    override fun getEncodedPath(): String {
        return "/v2/data/custom_exercises"
    }

    override fun getResponseType(): Class<CustomExercises> {
        return CustomExercises::class.java
    }
}
