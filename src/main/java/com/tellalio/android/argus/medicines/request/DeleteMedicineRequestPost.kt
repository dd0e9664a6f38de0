/*
 * Deletes one medicine by id with an HTTP DELETE on that item's own path. It maps the reply to a
 * Medicine after the base class's error check, and any IOException while reading becomes an
 * APIException.
 */
package com.tellalio.android.argus.medicines.request

import android.annotation.SuppressLint
import com.tellalio.android.argus.api.APIException
import com.tellalio.android.argus.api.request.AbstractAPIRequest
import com.tellalio.android.argus.medicines.model.Medicine
import java.io.IOException
import java.io.InputStream

class DeleteMedicineRequestPost(private val medicineId: String) : AbstractAPIRequest<Medicine>("DELETE") {

    @SuppressLint("DefaultLocale")
    override fun getEncodedPath(): String = formatURLEncoded(ENCODED_PATH_FORMAT_FOR_USER, medicineId)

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

    companion object {
        /**
         * The %s takes the id through formatURLEncoded, so id 42 yields v2/glucose/items/42.
         */
        private const val ENCODED_PATH_FORMAT_FOR_USER = "v2/glucose/items/%s"
    }


}
