/*
 * Copies one named file from a source directory into a target directory, then renames the copy
 * there. It returns the renamed file, or null when the source file does not exist. The rename
 * looks up fileNameToBackUp in the target, so it relies on the copy keeping its original name.
 */
package com.tellalio.android.argus.backup

import com.tellalio.android.argus.files.FileDirectory

import java.io.File

class SingleFileBackup(private val fileSource: FileDirectory,
                    private val fileNameToBackUp: String,
                    private val backUpTarget: FileDirectory,
                    private val fileNameAfterBackUp: String) {

    fun doBackup(): File? {

        return if (fileSource.fileExists(fileNameToBackUp)) {
            val logFile = fileSource.getFile(fileNameToBackUp)

            // Passes true as the flag of copyIntoThisDir. The copy has to finish before the rename
            // can find the file under its old name.
            backUpTarget.copyIntoThisDir(logFile, true)

            backUpTarget.renameFile(fileNameToBackUp, fileNameAfterBackUp)
            backUpTarget.getFile(fileNameAfterBackUp)
        } else {
            null
        }
    }
}
