/*
 * Renders a Throwable's stack trace through Android's Log and falls back to the calling thread's
 * own trace.
 */
package com.tellalio.android.argus.utils

import com.google.common.base.Strings

import java.util.Arrays

class StackTraceServiceImpl : StackTraceService {

    override fun prettyPrintedStackTrace(): String {
        val arr = Thread.currentThread().stackTrace
        return Arrays.toString(arr).replace(',', '\n')
    }

    override fun prettyPrintedStackTrace(throwable: Throwable?): String {
        val stackTrace = android.util.Log.getStackTraceString(throwable)
        // Log.getStackTraceString returns an empty string for a null throwable, so a null argument
        // falls back to the current thread's trace.
        return if (Strings.isNullOrEmpty(stackTrace)) {
            prettyPrintedStackTrace()
        } else stackTrace
    }
}
