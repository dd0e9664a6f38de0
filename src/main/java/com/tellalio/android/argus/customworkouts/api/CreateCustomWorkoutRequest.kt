/*
 * Builds the POST that creates a custom workout for the default session. The workout model is
 * turned into a Jackson tree, a user_id field is added to it, and the tree is sent as a JSON body.
 * getResponseType names the model that the reply maps to.
 */
package com.tellalio.android.argus.customworkouts.api

import com.tellalio.android.argus.api.request.APIRequest
import com.tellalio.android.argus.api.request.AbstractAPIRequest
import com.tellalio.android.argus.api.request.MappedResponseRequest
import com.tellalio.android.argus.authentication.SessionController
import com.tellalio.android.argus.workouts.workout_details.model.WorkoutDetailsDataModel
import com.fasterxml.jackson.databind.node.ObjectNode

import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

class CreateCustomWorkoutRequest(val workout: WorkoutDetailsDataModel, val userId: String?) : MappedResponseRequest<WorkoutDetailsDataModel>("POST", SessionController.getDefaultSession()) {
    override fun getRequestBody(): RequestBody {
        val json = AbstractAPIRequest.getSharedObjectMapper().valueToTree<ObjectNode>(workout)
        // A null userId is written as a JSON null rather than left out.
        json.put("user_id", userId)
        val body: String = AbstractAPIRequest.getSharedObjectMapper().writeValueAsString(json)
        return body.toRequestBody(APIRequest.JSON_MEDIA_TYPE)
    }
    override fun getEncodedPath(): String = "/v2/data/custom_workouts"

    override fun getResponseType(): Class<WorkoutDetailsDataModel> = WorkoutDetailsDataModel::class.java
}
