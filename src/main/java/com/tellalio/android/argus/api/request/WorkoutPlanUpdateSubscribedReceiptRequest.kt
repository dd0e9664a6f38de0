/*
 * Posts a caller-supplied JSON string to the fixed path "v2/assets" and maps the reply to
 * WorkoutPlanUpdateSubscribedReceiptModel.
 */
package com.tellalio.android.argus.api.request

import com.tellalio.android.argus.api.APIException
import com.tellalio.android.argus.api.model.WorkoutPlanUpdateSubscribedReceiptModel
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.ObjectMapper
import java.io.IOException
import java.io.InputStream
import java.util.HashMap

class WorkoutPlanUpdateSubscribedReceiptRequest(private val json: String) : AbstractAPIRequest<WorkoutPlanUpdateSubscribedReceiptModel>("POST") {

    override fun getHttpParameters(): Map<String, String>? {
        val ret: MutableMap<String, String> = HashMap()
        // The string is sent as given under the "json" key, with no validation or re-serialization
        // here.
        ret["json"] = json
        return ret
    }

    @Throws(APIException::class)
    override fun parseResponse(response: InputStream): WorkoutPlanUpdateSubscribedReceiptModel {
        // Parsing goes through a tree so ensureNotErrorOrThrowException can inspect it before
        // mapping. Read and JSON parsing failures are wrapped in APIException.
        try {
            val jsonNode: ObjectMapper = getSharedObjectMapper()
            val node: JsonNode = jsonNode.readTree(response)
            ensureNotErrorOrThrowException(node)
            return jsonNode.treeToValue(node, WorkoutPlanUpdateSubscribedReceiptModel::class.java)
        } catch (e: IOException) {
            throw APIException(e)
        }
    }

    override fun getEncodedPath(): String {
        return "v2/assets"
    }
}
