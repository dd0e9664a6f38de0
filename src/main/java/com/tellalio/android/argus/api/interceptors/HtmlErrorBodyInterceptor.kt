/*
 * Turns an unsuccessful response with an html content subtype into a thrown APIServerException
 * carrying the status code, body text and URL. Every other response is returned untouched, with
 * its body unread.
 */
package com.tellalio.android.argus.api.interceptors

import com.tellalio.android.argus.api.API
import com.tellalio.android.argus.api.APIServerException
import java.io.IOException
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Throws an [APIServerException] for unsuccessful responses that carry an HTML body.
 */
class HtmlErrorBodyInterceptor : Interceptor {
    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val response = chain.proceed(request)
        val originalResponseBody = response.body
        val mediaType = originalResponseBody?.contentType()
        val subtype = mediaType?.subtype
        val originalCode = response.code
        if (isHtmlError(originalCode, subtype)) {
            // The body is read only here, because the response is discarded by the throw.
            val stringContent = originalResponseBody?.string()
            throw APIServerException(originalCode, stringContent, request.url.toUrl())
        }
        return response
    }

    private fun isHtmlError(code: Int, subtype: String?): Boolean {
        // A missing body or media type yields a null subtype, so that response never counts as an
        // HTML error.
        return "html" == subtype && !API.isHTTPStatusCodePositive(code)
    }
}
