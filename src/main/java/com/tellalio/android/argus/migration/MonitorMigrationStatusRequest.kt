/*
 * Polls the status of the legacy database import with a GET made under the given session. The
 * reply is checked for errors and mapped onto MigrationStatus. The upload presenter sends it
 * repeatedly until the import status code reads zero.
 */
package com.tellalio.android.argus.migration

import com.tellalio.android.argus.api.APIException
import com.tellalio.android.argus.api.model.Session
import com.tellalio.android.argus.api.request.AbstractAPIRequest
import java.io.IOException
import java.io.InputStream

class MonitorMigrationStatusRequest(session: Session) :
    AbstractAPIRequest<MigrationStatus>("GET", session) {

    override fun getEncodedPath() = "/v2/connect/glucosebuddy/status"

    @Throws(APIException::class)
    override fun parseResponse(response: InputStream): MigrationStatus {
        try {
            val objectMapper = getSharedObjectMapper()
            val jsonNode = objectMapper.readTree(response)
            ensureNotErrorOrThrowException(jsonNode)

            return objectMapper.treeToValue(jsonNode, MigrationStatus::class.java)
        } catch (e: IOException) {
            throw APIException(e)
        }
    }
}
