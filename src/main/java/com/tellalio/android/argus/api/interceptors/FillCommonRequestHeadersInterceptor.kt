/*
 * Rebuilds each outgoing request through RequestFactoryImpl, passing the default session only when
 * API says the URL needs headers. Any Authorization value already on the incoming request is then
 * copied into both Authorization and Authentication. The rebuilt request is what goes down the
 * chain.
 */
package com.tellalio.android.argus.api.interceptors

import android.net.Uri
import com.tellalio.android.argus.api.API
import com.tellalio.android.argus.api.RequestFactoryImpl
import com.tellalio.android.argus.authentication.SessionController
import com.tellalio.android.argus.utils.Log
import java.io.IOException
import okhttp3.Interceptor
import okhttp3.Response

class FillCommonRequestHeadersInterceptor : Interceptor {

    companion object {
        private const val LOG_TAG = "FillCommonRequestHeadersInterceptor"
    }

    private val requestFactory = RequestFactoryImpl()

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        Log.d(LOG_TAG, request.url.toString())
        val requestBuilder = request.newBuilder()
        val authUrl = request.url.toString()
        val areHeadersRequired = API.getInstance().areHeadersRequired(Uri.parse(authUrl))
        // When headers are not required, the factory builds the request without any session.
        val commonRequestBuilder = if (!areHeadersRequired) {
            requestFactory.createCommonRequestBuilder(requestBuilder)
        } else {
            requestFactory.createCommonRequestBuilder(
                SessionController.getDefaultSession(), requestBuilder
            )
        }
        // A request that API.callRequest signed with its own session (sign-out's) keeps that token.
        request.header("Authorization")?.let { commonRequestBuilder.header("Authorization", it).header("Authentication", it) }
        // OkHttp's header() replaces any same-named value, so the incoming token overrides
        // whatever the factory set.
        return chain.proceed(commonRequestBuilder.build())
    }
}
