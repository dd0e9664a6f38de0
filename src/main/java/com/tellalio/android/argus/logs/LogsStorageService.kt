package com.tellalio.android.argus.logs

import com.tellalio.android.argus.api.model.ICheckIn
import java.io.File
import java.io.IOException
import java.io.PrintWriter

/**
 * Locations and writers for log, crash and database-zip files.
 */
interface LogsStorageService {
    fun getLogsDirectory(): File?
    fun getSortedByLastModifiedLogFiles(): List<File?>
    fun getLogFilePathFormat(): String
    fun getDbZipPath(): String
    fun getCrashFilePathFormat(): String

    fun createNetworkLoggerFileIfNecessary(): File?

    @Throws(IOException::class)
    fun createMotionProcessorSensonsLogFilePathFileWriter(): PrintWriter?

    @Throws(IOException::class)
    fun writeCheckInsToFileInLogsDirectory(checkIns: List<ICheckIn?>?): File?
    fun ensureLogDirExists()
}
