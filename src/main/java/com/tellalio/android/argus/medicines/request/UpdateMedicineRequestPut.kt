/*
 * Replaces a medicine with a PUT to the items collection and maps the reply back to a Medicine.
 * The medicine goes as a JSON request body instead of the form parameter that the add request
 * uses.
 */
package com.tellalio.android.argus.medicines.request

import com.tellalio.android.argus.api.APIException
import com.tellalio.android.argus.api.request.APIRequest
import com.tellalio.android.argus.api.request.AbstractAPIRequest
import com.tellalio.android.argus.medicines.model.Medicine
import com.fasterxml.jackson.databind.JsonNode
import java.io.IOException
import java.io.InputStream
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

class UpdateMedicineRequestPut( internal  var medicine: Medicine) : AbstractAPIRequest<Medicine>("PUT") {

    override fun getEncodedPath(): String = "v2/glucose/items"

    override fun getRequestBody(): RequestBody? {
        // Serialization goes through a JsonNode tree and then to a string, both with the shared
        // mapper. Unlike the add request, a serialization error is not caught here and propagates
        // to the caller.
        val jsonNode = getSharedObjectMapper()
                .valueToTree<JsonNode>(medicine)

        val jsonString = getSharedObjectMapper()
                .writeValueAsString(jsonNode)

        return jsonString.toRequestBody(APIRequest.JSON_MEDIA_TYPE)
    }

    @Throws(APIException::class)
    override fun parseResponse(response: InputStream): Medicine {
        try {
            val objectMapper = getSharedObjectMapper()
            val jsonNode = objectMapper.readTree(response)
            ensureNotErrorOrThrowException(jsonNode)

            return objectMapper.treeToValue(jsonNode, Medicine::class.java)
        } catch (e: IOException) {
            throw APIException(e)
        }
    }

}
