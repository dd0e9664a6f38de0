/*
 * Declares two ways to render a stack trace as a printable string.
 */
package com.tellalio.android.argus.utils

interface StackTraceService {

    fun prettyPrintedStackTrace(): String

    fun prettyPrintedStackTrace(throwable: Throwable?): String
}
