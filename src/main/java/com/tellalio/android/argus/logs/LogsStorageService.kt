/*
 * Declares the storage operations for app logs. These cover the logs directory, log files sorted
 * by modification time, path formats for logs, the database zip and crash files, and writers for
 * network, motion-processor and check-in logs. The two writer methods carry @Throws so Java
 * callers see the IOException.
 */
package com.tellalio.android.argus.logs

import com.tellalio.android.argus.api.model.ICheckIn
import java.io.File
import java.io.IOException
import java.io.PrintWriter

interface LogsStorageService {
    val logsDirectory: File?
    fun getSortedByLastModifiedLogFiles(): List<File?>
    val logFilePathFormat: String
    val dbZipPath: String
    val crashFilePathFormat: String

    fun createNetworkLoggerFileIfNecessary(): File?

    @Throws(IOException::class)
    fun createMotionProcessorSensonsLogFilePathFileWriter(): PrintWriter?

    @Throws(IOException::class)
    fun writeCheckInsToFileInLogsDirectory(checkIns: List<ICheckIn?>?): File?
    fun ensureLogDirExists()
}
