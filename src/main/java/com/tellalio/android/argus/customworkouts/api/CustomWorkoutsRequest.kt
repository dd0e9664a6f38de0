/*
 * Fetches the list of custom workouts with a GET on the session it is given, and maps the reply
 * onto CustomWorkoutsResponse.
 */
package com.tellalio.android.argus.customworkouts.api

import com.tellalio.android.argus.api.APIException
import com.tellalio.android.argus.api.model.Session
import com.tellalio.android.argus.api.request.AbstractAPIRequest
import com.tellalio.android.argus.api.request.MappedResponseRequest

import java.io.IOException
import java.io.InputStream

/**
 * Requests to the api to get all custom workouts.
 *
 */
class CustomWorkoutsRequest(session: Session) : MappedResponseRequest<CustomWorkoutsResponse>("GET", session) {

  @Throws(com.tellalio.android.argus.api.APIException::class)
  override fun parseResponse(response: InputStream): CustomWorkoutsResponse {
    try {
      val objectMapper = AbstractAPIRequest.getSharedObjectMapper()
      val node = objectMapper.readTree(response)
      // The error check runs on the raw tree before mapping. CustomWorkoutsResponse ignores
      // unknown fields and defaults data to an empty list, so without this check an error body
      // would map to an empty result.
      AbstractAPIRequest.ensureNotErrorOrThrowException(node)
      return objectMapper.treeToValue(node, getResponseType())
    } catch (e: IOException) {
      throw APIException(e)
    }
  }

  override fun getEncodedPath(): String = "v2/data/custom_workouts"

  override fun getResponseType() = CustomWorkoutsResponse::class.java
}
