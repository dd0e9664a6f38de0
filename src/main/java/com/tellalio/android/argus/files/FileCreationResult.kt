/*
 * Pairs a File with the created flag returned by the FileDirectory creation methods.
 */
package com.tellalio.android.argus.files

import java.io.File

data class FileCreationResult(
    val created: Boolean,
    val file: File,
)
