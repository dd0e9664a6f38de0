/*
 * Declares copying the content at a source location into a given local file.
 */
package com.tellalio.android.argus.new_workoutplayer.usecase

import java.io.File

interface DownloadFileUseCase {
    fun downloadFile(source: String, file: File)
}
