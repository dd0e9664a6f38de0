/*
 * Declares yes-or-no checks that sort a Throwable into upload, TLS, timeout, connectivity,
 * Facebook authorization and routing failure categories; DetermineExceptionServiceImpl answers
 * them from exception types, message texts and, for some checks, the cause chain.
 */
package com.tellalio.android.argus.exceptions

interface DetermineExceptionService {
    fun isSendRawDataException(throwable: Throwable): Boolean
    fun isSendRawDataRetryException(throwable: Throwable): Boolean
    fun isSSLHandshakeException(throwable: Throwable): Boolean
    fun isSocketTimeOutException(throwable: Throwable): Boolean
    fun isNoInternetException(throwable: Throwable): Boolean
    fun isConnectionException(throwable: Throwable): Boolean
    fun isConnectionShutdownException(throwable: Throwable): Boolean
    fun isFacebookConnectionFailureException(throwable: Throwable): Boolean
    fun isFacebookAuthorizationException(throwable: Throwable): Boolean
    fun isExhaustionOfAllRoutesException(exception: Throwable): Boolean
    fun isSSLProtocolException(exception: Throwable): Boolean
}
