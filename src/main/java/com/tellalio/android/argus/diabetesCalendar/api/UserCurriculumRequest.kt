/*
 * Builds a GET request that reads a user's curriculum of one type, using the session passed in.
 * The path layout matches CreateUserCurriculumRequest, and the reply maps to UserCurriculumModel.
 */
package com.tellalio.android.argus.diabetesCalendar.api

import com.tellalio.android.argus.api.model.Session
import com.tellalio.android.argus.api.request.AbstractAPIRequest
import com.tellalio.android.argus.api.request.MappedResponseRequest
import com.tellalio.android.argus.diabetesCalendar.model.UserCurriculumModel

/**
 * Request for getting user curriculum status
 */
class UserCurriculumRequest(
        /**
         * Session to have user id
         */
        var session: Session?,
        /**
         * Curriculum type
         */
        var type: String,

        /**
         * User id to request curriculum
         */
        var userId: String
            ) : MappedResponseRequest<UserCurriculumModel>("GET", session) {
    override fun getEncodedPath(): String? {
        // The constructor takes type before userId, unlike the create request. The path itself
        // still reads type, then userId.
        val path = "/v2/curriculum/%1\$s/%2\$s".format(type, userId)
        return AbstractAPIRequest.formatURLEncoded(path)
    }

    override fun getResponseType(): Class<UserCurriculumModel>? = UserCurriculumModel::class.java
}
