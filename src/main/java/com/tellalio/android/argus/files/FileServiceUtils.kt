/*
 * Top-level extensions on Any, so any object can call them without passing a receiver, that
 * forward to the source directory's copy or move with overwrite off by default.
 */
package com.tellalio.android.argus.files

import java.io.File
import java.io.IOException

import kotlin.io.OnErrorAction

fun Any.copyFilesRecursively(
    from: FileDirectory,
    to: FileDirectory,
    overwrite: Boolean = false,
    onError: (File, IOException) -> OnErrorAction
) =
    from.copyToRecursively(to, overwrite, onError)

fun Any.moveFilesRecursively(
    from: FileDirectory,
    to: FileDirectory,
    overwrite: Boolean = false,
    onError: (File, IOException) -> OnErrorAction
) =
    from.moveToRecursively(to, overwrite, onError)
