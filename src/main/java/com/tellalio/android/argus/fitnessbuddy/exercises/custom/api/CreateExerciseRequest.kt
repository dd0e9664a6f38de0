/*
 * Builds the POST request that creates a custom exercise under the default session. The exercise
 * is turned into a JSON tree with the shared Jackson mapper, a user_id field is added to that
 * tree, and the tree is written out as the JSON request body. The reply is typed as
 * CustomExercise.
 */
package com.tellalio.android.argus.fitnessbuddy.exercises.custom.api

import com.tellalio.android.argus.api.request.APIRequest
import com.tellalio.android.argus.api.request.AbstractAPIRequest
import com.tellalio.android.argus.api.request.MappedResponseRequest
import com.tellalio.android.argus.authentication.SessionController
import com.tellalio.android.argus.fitnessbuddy.exercises.custom.model.CustomExercise
import com.fasterxml.jackson.databind.node.ObjectNode
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

class CreateExerciseRequest(val exercise: CustomExercise, val userId: String?) :
    MappedResponseRequest<CustomExercise>("POST", SessionController.getDefaultSession()) {

    override fun getRequestBody(): RequestBody {
        // Going through an ObjectNode rather than straight to a string lets user_id be added
        // without it being a field of CustomExercise; when userId is null, put stores a JSON null
        // for it.
        val treeNode = AbstractAPIRequest.getSharedObjectMapper().valueToTree<ObjectNode>(exercise)
        treeNode.put("user_id", userId)
        val requestBodyStr = AbstractAPIRequest.getSharedObjectMapper().writeValueAsString(treeNode)
        return requestBodyStr.toRequestBody(APIRequest.JSON_MEDIA_TYPE)
    }

    override fun getEncodedPath(): String{
        return "/v2/data/custom_exercises"
    }

    override fun getResponseType(): Class<CustomExercise> {
        return CustomExercise::class.java
    }
}
