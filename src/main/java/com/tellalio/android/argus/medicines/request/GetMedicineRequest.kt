/*
 * Reads the reply of a GET on the items collection into a MedicineListModel. It shares its path
 * with the add and update requests, so only the HTTP method tells them apart.
 */
package com.tellalio.android.argus.medicines.request

import com.tellalio.android.argus.api.APIException
import com.tellalio.android.argus.api.request.AbstractAPIRequest
import com.tellalio.android.argus.medicines.model.MedicineListModel
import java.io.IOException
import java.io.InputStream

/**
 * A [AbstractAPIRequest] to get all medicines of a user.
 */
class GetMedicineRequest : AbstractAPIRequest<MedicineListModel>("GET") {

    override fun getEncodedPath(): String = "v2/glucose/items"


    @Throws(APIException::class)
    override fun parseResponse(response: InputStream): MedicineListModel {
        try {
            val objectMapper = getSharedObjectMapper()
            val jsonNode = objectMapper.readTree(response)
            // The reply is checked for an error payload before mapping, and read failures are
            // rethrown as APIException so callers handle one exception type.
            ensureNotErrorOrThrowException(jsonNode)

            return objectMapper.treeToValue(jsonNode, MedicineListModel::class.java)
        } catch (e: IOException) {
            throw APIException(e)
        }
    }

}
