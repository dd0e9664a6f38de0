/*
 * Builds a POST request that creates a curriculum of the given type for a user, starting at
 * startdate, always on the default session from SessionController. The start time goes in a single
 * "json" form parameter, the target comes from the URL path, and the reply is mapped to
 * UserCurriculumModel.
 */
package com.tellalio.android.argus.diabetesCalendar.api

import com.tellalio.android.argus.api.request.AbstractAPIRequest
import com.tellalio.android.argus.api.request.MappedResponseRequest
import com.tellalio.android.argus.authentication.SessionController
import com.tellalio.android.argus.diabetesCalendar.model.UserCurriculumModel
import com.tellalio.android.argus.utils.Log
import com.fasterxml.jackson.core.JsonProcessingException
import com.fasterxml.jackson.databind.ObjectMapper
import java.util.Date

/**
 * User curriculum request
 */
class CreateUserCurriculumRequest(
        /**
         * User id to request curriculum
         */
        var userId: String,

        /**
         * Start date for this curriculum
         */
        var startdate: Date,

        /**
         * Curriculum type
         */
        var type: String
            ) : MappedResponseRequest<UserCurriculumModel>("POST", SessionController.getDefaultSession()) {
    override fun getHttpParameters(): MutableMap<String, String?> {
        val params = HashMap<String, String?>()

        val json = HashMap<String, Any>()
        // Date.time is milliseconds since the epoch, so the body comes out as
        // {"start_timestamp":<millis>}.
        json["start_timestamp"] = startdate.time

        val om = ObjectMapper()

        // If serialization fails, the error is only logged and an empty map is returned, so the
        // request goes out without a "json" parameter.
        try {
            val value = om.writeValueAsString(json)
            params.put("json", value)
        } catch (e: JsonProcessingException) {
            Log.e("EditExerciseRequest", "Failed to prepare json", e)
        }

        return params
    }

    override fun getEncodedPath(): String? {
        // Positional arguments put type first and userId second. For example, type "diabetes" and
        // userId "42" give "/v2/curriculum/diabetes/42".
        val path = "/v2/curriculum/%1\$s/%2\$s".format(type, userId)
        return AbstractAPIRequest.formatURLEncoded(path)
    }

    override fun getResponseType(): Class<UserCurriculumModel>? = UserCurriculumModel::class.java
}
