/*
 * Error callbacks that log a throwable; the file variants return an OnErrorAction, matching the
 * onError parameter of kotlin.io's copyRecursively.
 */
package com.tellalio.android.argus.utils

import android.content.Context
import android.widget.Toast
import java.io.File
import java.io.IOException
import kotlin.io.OnErrorAction

val logOnError: (Throwable) -> Unit = { error: Throwable ->
    Log.e(error)
}

/**
 * Wraps the exception as the cause, so the log keeps its stack trace beside the file name.
 */
val logAndSkipOnFileError: (File, IOException) -> OnErrorAction = { file: File, exception: IOException ->
    logOnError(IOException("Skipping file: $file", exception))
    OnErrorAction.SKIP
}

val logAndTerminateOnFileError: (File, IOException) -> OnErrorAction = { file: File, exception: IOException ->
    logOnError(IOException("Terminating due to file: $file", exception))
    OnErrorAction.TERMINATE
}

/**
 * errorMessage is a string resource id, resolved through the given context.
 */
val toastOnError: (Throwable, Context, Int) -> Unit = { error: Throwable, context: Context, errorMessage: Int ->
    ToastUtils.makeErrorToast(context, context.getString(errorMessage), Toast.LENGTH_LONG).show()
    logOnError(error)
}
