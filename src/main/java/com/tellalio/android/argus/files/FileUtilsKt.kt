/*
 * File extensions for optional path resolution and for checking that a directory has entries.
 */
package com.tellalio.android.argus.files

import java.io.File

fun File.nullableResolve(relative: File?): File =
    relative?.let { resolve(it) } ?: this

fun File.isNotEmptyDirectory(): Boolean = isDirectory && exists() && list()?.isNotEmpty()?: false
