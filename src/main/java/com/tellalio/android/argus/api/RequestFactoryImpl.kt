/*
 * Builds OkHttp requests carrying the device's time zone, local time and UTC offset, plus an OAuth
 * token from the given session or, when it is null, from SessionController. Every overload ends in
 * the builder-and-headers one, which replaces the builder's headers with the defaults before
 * adding the time headers; the session overloads then append the token headers.
 */
package com.tellalio.android.argus.api

import com.tellalio.android.argus.api.model.Session
import com.tellalio.android.argus.authentication.SessionController

import java.text.SimpleDateFormat
import java.util.GregorianCalendar
import java.util.Locale

import okhttp3.Headers
import okhttp3.Request

class RequestFactoryImpl : RequestFactory {

    override fun createCommonRequestBuilder(): Request.Builder {
        val builder = Request.Builder()
        return createCommonRequestBuilder(builder)
    }

    /**
     * 24-hour wall-clock time such as 14:05:09; the US locale keeps the digits ASCII.
     */
    private val mLocalTimeFormat = SimpleDateFormat("HH:mm:ss", Locale.US)

    override fun createCommonRequestBuilder(session: Session?): Request.Builder {
        return createCommonRequestBuilder(session, createCommonRequestBuilder())
    }

    override fun createCommonRequestBuilder(session: Session?, builder: Request.Builder): Request.Builder {
        // The headers call replaces any headers already set, so a builder from the no-argument
        // overload has its time headers reset, not duplicated.
        val b = createCommonRequestBuilder(builder)
        addRequestHeaders(b, session)
        return b
    }

    override fun createCommonRequestBuilder(builder: Request.Builder, headers: Headers): Request.Builder {
        builder.headers(headers)

        // adding timezone info

        val calendar = GregorianCalendar.getInstance(Locale.getDefault())
        val time = calendar.time
        val timeZoneId = calendar.timeZone.id
        builder.addHeader(HTTP_HEADER_X_TIMEZONE, timeZoneId)
        builder.addHeader(HTTP_HEADER_X_LOCAL_TIME, mLocalTimeFormat.format(time))
        // getOffset counts daylight saving at this instant, in milliseconds; 19,800,000 ms gives
        // 5.5 hours, sent as "5.5", and -18,000,000 gives -5.0, sent as "-5".
        val offset = calendar.timeZone.getOffset(time.time).toDouble() / (1000 * 60 * 60)
        // whole-hour offsets are sent as integers, others as decimals
        if (offset.toLong().toDouble() == offset)
            builder.addHeader(HTTP_HEADER_X_TIMEZONE_OFFSET, String.format(Locale.US, "%d", offset.toLong()))
        else
            builder.addHeader(HTTP_HEADER_X_TIMEZONE_OFFSET, trimTrailingZeros(String.format(Locale.US, "%f", offset)))
        return builder
    }

    /**
     * removes trailing zeros after the decimal point
     */
    private fun trimTrailingZeros(number: String): String {
        // Only text with a point is trimmed, e.g. "5.500000" becomes "5.5" and "2.000000" becomes
        // "2".
        return if (number.contains(".")) {
            number.replace("\\.?0*$".toRegex(), "")
        } else number

    }

    /**
     * A null session falls back to the token SessionController holds; the same value goes under
     * both header names.
     */
    private fun addRequestHeaders(builder: Request.Builder, session: Session?) {
        if (session != null) {
            builder.addHeader(HTTP_HEADER_AUTHENTICATION, String.format(Locale.US, "OAuth %s", session.accessToken))
            builder.addHeader(HTTP_HEADER_AUTHORIZATION, String.format(Locale.US, "OAuth %s", session.accessToken))
        } else {
            builder.addHeader(HTTP_HEADER_AUTHENTICATION, String.format(Locale.US, "OAuth %s", SessionController.accessToken))
            builder.addHeader(HTTP_HEADER_AUTHORIZATION, String.format(Locale.US, "OAuth %s", SessionController.accessToken))
        }
    }

    companion object {

        private const val HTTP_HEADER_X_TIMEZONE_OFFSET = "X-Timezone-Offset"
        private const val HTTP_HEADER_X_TIMEZONE = "X-Timezone"
        private const val HTTP_HEADER_X_LOCAL_TIME = "X-Local-Time"
        private const val HTTP_HEADER_AUTHORIZATION = "Authorization"
        private const val HTTP_HEADER_AUTHENTICATION = "Authentication"
    }
}
