/*
 * Declares ways to start an OkHttp request builder preloaded with common headers and, optionally,
 * session authorization.
 */
package com.tellalio.android.argus.api

import com.tellalio.android.argus.api.model.Session

import okhttp3.Headers
import okhttp3.Request

interface RequestFactory {
    fun createCommonRequestBuilder(): Request.Builder

    fun createCommonRequestBuilder(session: Session?): Request.Builder

    fun createCommonRequestBuilder(session: Session?, builder: Request.Builder): Request.Builder

    /**
     * Omitting headers makes each call build defaults from a new HeadersFactoryImpl.
     */
    fun createCommonRequestBuilder(builder: Request.Builder, headers: Headers = HeadersFactoryImpl().create()): Request.Builder
}
