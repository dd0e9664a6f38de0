package com.tellalio.android.argus.api.interceptors

import com.fasterxml.jackson.core.JsonProcessingException
import com.tellalio.android.argus.api.APIServerException
import com.tellalio.android.argus.api.request.AbstractAPIRequest
import com.tellalio.android.argus.utils.Log
import com.tellalio.android.argus.utils.ObjectMapperProvider
import java.io.IOException
import okhttp3.Interceptor
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody

/**
 * Parses the response body as JSON and logs any API error it describes; a body that is not JSON
 * is passed on unchecked.
 * The consumed body is replaced with a fresh copy so later readers still get the content.
 */
class BodyErrorInterceptor : Interceptor {
    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        var response = chain.proceed(request)
        val objectMapper = ObjectMapperProvider.getSharedJsonInstance()
        val originalResponseBody = response.body
        if (null != originalResponseBody) {
            val mediaType = originalResponseBody.contentType()
            // string() reads and closes the body stream, so it can be read only once; the copy
            // built below replaces it.
            val stringContent = originalResponseBody.string()
            try {
                val body = objectMapper.readTree(stringContent)
                // An API error found here is only logged; the response is still passed on to the
                // caller.
                AbstractAPIRequest.ensureNotErrorOrThrowException(body, request.url.toUrl())
            } catch (e: APIServerException) {
                Log.e(e)
            } catch (e: JsonProcessingException) {
                // A body that is not JSON holds no API error; it is passed on as it came.
            }
            // Reuses the original media type so later parsers see the same content type.
            val mediaBody = stringContent.toResponseBody(mediaType)
            response = response.newBuilder().body(mediaBody).build()
        }
        return response
    }
}
