/*
 * Classifies failures for callers that hold only a Throwable, using three kinds of test: exact
 * message equality, type checks on the throwable itself, and substring matches on messages. Only
 * the no-internet, connection and connection-shutdown checks walk the cause chain through
 * compareException. So a ConnectException wrapped in another exception still counts, while a
 * wrapped SocketTimeoutException does not.
 */
package com.tellalio.android.argus.exceptions

import com.facebook.FacebookAuthorizationException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import javax.net.ssl.SSLHandshakeException
import javax.net.ssl.SSLProtocolException
import okhttp3.internal.http2.ConnectionShutdownException

class DetermineExceptionServiceImpl : DetermineExceptionService {

    override fun isSendRawDataException(throwable: Throwable): Boolean {
        // Exact equality with the constant in Exceptions, so any prefix, suffix or change of case
        // fails; a null message never matches.
        return throwable.message == Exceptions.SEND_RAW_DATA_EXCEPTION_TEXT
    }

    override fun isSendRawDataRetryException(throwable: Throwable): Boolean {
         return throwable.message == Exceptions.RETRY_SEND_RAW_DATA_FAILED_EXCEPTION_TEXT
    }

    override fun isSSLHandshakeException(throwable: Throwable): Boolean {
        return throwable is SSLHandshakeException
    }

    override fun isSocketTimeOutException(throwable: Throwable): Boolean {
        return throwable is SocketTimeoutException
    }

    override fun isNoInternetException(throwable: Throwable): Boolean {
        return compareException(throwable) {isNetworkError(it)}
    }

    override fun isConnectionException(throwable: Throwable): Boolean {
        return compareException(throwable) {it is ConnectException}
    }

    override fun isConnectionShutdownException(throwable: Throwable): Boolean {
        return compareException(throwable) {it is ConnectionShutdownException}
    }

    override fun isFacebookConnectionFailureException(throwable: Throwable): Boolean {
        // Needs both the Facebook type and this exact message; causes are not inspected.
        return throwable is FacebookAuthorizationException && throwable.message == "CONNECTION_FAILURE: CONNECTION_FAILURE"
    }

    override fun isFacebookAuthorizationException(throwable: Throwable): Boolean {
        // Substring match, so any longer message containing the marker qualifies; a null message
        // yields null, which the == true comparison turns into false.
        return throwable is FacebookAuthorizationException && throwable.message?.contains("[code] 190") == true
    }

    override fun isExhaustionOfAllRoutesException(exception: Throwable): Boolean {
        return exception.message == "exhausted all routes"
    }

    override fun isSSLProtocolException(throwable: Throwable): Boolean {
        // Both conditions must hold; an SSLProtocolException with no message or without the marker
        // gives false.
        return throwable is SSLProtocolException && throwable.message?.contains("100000d7:SSL") == true
    }

    // Walks the cause chain and returns true as soon as one element matches
    private fun compareException(throwable: Throwable?, onCompare: (Throwable) -> Boolean): Boolean {
        // Starting at the throwable itself tests the outermost exception before its causes; the
        // loop ends when cause returns null.
        var cause : Throwable? = throwable
        while (cause != null) {
            if (onCompare(cause))
                return true
            cause = cause.cause
        }
        return false
    }

    /**
     * Matches an unresolved host by type or a connection abort by message text;
     * isNoInternetException applies it to each link of the cause chain.
     */
    private fun isNetworkError(throwable: Throwable): Boolean {
        return when {
            throwable is UnknownHostException ||
                    throwable.message?.contains("Software caused connection abort") == true ||
                    throwable.message?.contains("Read error: ssl=0x7c13fdd9c8: I/O error during system call, Software caused connection abort") == true -> true
            else -> false
        }
    }
}
