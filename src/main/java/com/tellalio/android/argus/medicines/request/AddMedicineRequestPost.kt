/*
 * Sends one medicine to the items endpoint as a POST and reads a Medicine back from the reply. No
 * request body is set here: the medicine goes as a form parameter named json. That parameter is
 * written by a fresh ObjectMapper, while parsing uses the shared mapper from the base class after
 * its error check.
 */
package com.tellalio.android.argus.medicines.request

import com.tellalio.android.argus.api.APIException
import com.tellalio.android.argus.api.request.AbstractAPIRequest
import com.tellalio.android.argus.medicines.model.Medicine
import com.tellalio.android.argus.utils.Log
import com.fasterxml.jackson.core.JsonProcessingException
import com.fasterxml.jackson.databind.ObjectMapper
import java.io.IOException
import java.io.InputStream

class AddMedicineRequestPost(var mMedicine: Medicine) : AbstractAPIRequest<Medicine>("POST") {

    override fun getEncodedPath(): String = "v2/glucose/items"

    override fun getHttpParameters(): Map<String, String>? {
        val parameters = HashMap<String, String>()

        val json = try {
            ObjectMapper()
                    .writeValueAsString(mMedicine)
        } catch (e: JsonProcessingException) {
            Log.e("LOG_TAG", "Exception in POST REQUEST", e)
            null
        }

        // When serialization fails, the parameter becomes an empty JSON object, so the request is
        // still sent rather than aborted.
        parameters["json"] = json ?: "{}"
        return parameters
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
