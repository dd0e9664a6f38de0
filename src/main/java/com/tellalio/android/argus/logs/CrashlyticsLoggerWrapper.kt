/*
 * Forwards app log calls to Firebase Crashlytics. Every message is added to the Crashlytics log.
 * The cause is recorded as a non-fatal exception only when three things hold: the level allows
 * stack traces, a cause is given, and DetermineExceptionService does not classify the cause as one
 * of the listed network or connection failures. The wrapper keeps no state besides that service.
 */
package com.tellalio.android.argus.logs

import com.tellalio.android.argus.exceptions.DetermineExceptionService
import com.tellalio.android.argus.exceptions.DetermineExceptionServiceImpl
import com.tellalio.android.argus.utils.Log
import com.google.firebase.crashlytics.FirebaseCrashlytics

class CrashlyticsLoggerWrapper : Log.Logger {
    /**
     * Built directly by each wrapper and used only by shouldBeLogged.
     */
    val determineExceptionService: DetermineExceptionService =
        DetermineExceptionServiceImpl()

    override fun log(aLogLevel: Byte, aTag: String, aMessage: String, aCause: Throwable?) {
        val firebaseCrashlytics = FirebaseCrashlytics.getInstance()
        // The "E/" prefix is added at every level. For example, tag "Sync" and message "failed"
        // give "E/Sync: failed", while an empty tag logs the message alone.
        firebaseCrashlytics.log(if (aTag.isEmpty()) aMessage else "E/$aTag: $aMessage")
        // The cheap level and null checks come first, so the ten classifications run only for a
        // loggable, non-null cause.
        if (Log.isStackTraceLoggable(aLogLevel) && aCause != null && shouldBeLogged(aCause)) {
            firebaseCrashlytics.recordException(aCause)
        }
    }

    // Network and connection failures are not reported as exceptions
    private fun shouldBeLogged(exception: Throwable): Boolean {
        // All ten checks are evaluated before they are combined, so each one runs even when an
        // earlier one already matches.
        val isNoInternetException = determineExceptionService.isNoInternetException(exception)
        val isSendRawDataException = determineExceptionService.isSendRawDataException(exception)
        val isSendRawDataRetryException =
            determineExceptionService.isSendRawDataRetryException(exception)
        val isSSLHandshakeException = determineExceptionService.isSSLHandshakeException(exception)
        val isSocketTimeOutException = determineExceptionService.isSocketTimeOutException(exception)
        val isConnectionException = determineExceptionService.isConnectionException(exception)
        val isConnectionShutdownException =
            determineExceptionService.isConnectionShutdownException(exception)
        val isFacebookConnectionFailureException =
            determineExceptionService.isFacebookConnectionFailureException(exception)
        val isExhaustionOfAllRoutesException =
            determineExceptionService.isExhaustionOfAllRoutesException(exception)
        val isSSLProtocolException = determineExceptionService.isSSLProtocolException(exception)

        // Any single match is enough to keep the exception out of recordException. The message
        // line was still logged above.
        return !(isNoInternetException
                || isSendRawDataException
                || isSendRawDataRetryException
                || isSSLHandshakeException
                || isSocketTimeOutException
                || isConnectionException
                || isConnectionShutdownException
                || isFacebookConnectionFailureException
                || isExhaustionOfAllRoutesException
                || isSSLProtocolException)
    }
}
