/*
 * Builds file paths under the app's private files directory for logs, crash files, a database zip,
 * sensor CSVs, a network log and check-in dumps. Every path is worked out once, at construction,
 * from the files directory and the path formats in the companion. The create and write methods
 * first make sure the logs directory exists. They then fill a format with a timestamp and
 * System.nanoTime, so calls made in the same millisecond still get different names. Listing
 * returns the directory's files newest first, and check-ins are written as one JSON array named
 * after the oldest entry.
 */
package com.tellalio.android.argus.logs

import android.content.Context
import com.tellalio.android.argus.api.model.APIObjectUtils
import com.tellalio.android.argus.api.model.ICheckIn
import com.tellalio.android.argus.utils.AppContextProvider
import com.tellalio.android.argus.utils.FileUtils
import com.tellalio.android.argus.utils.Log
import com.tellalio.android.argus.utils.ObjectMapperProvider
import com.google.android.gms.common.util.Strings
import java.io.File
import java.io.FileOutputStream
import java.io.FileWriter
import java.io.PrintWriter
import java.text.SimpleDateFormat
import java.util.Collections
import java.util.Date
import java.util.Locale

class LogsStorageServiceImpl(
    val applicationContext: Context = AppContextProvider.getContext()
) : LogsStorageService {

    private val baseDirectory: File = applicationContext.filesDir

    /**
     * createMotionProcessorSensonsLogFilePathFileWriter fills this format: %s takes the
     * yyyyMMddHHmmssSSS timestamp and %d takes the nanoTime, giving a .csv file inside the logs
     * folder.
     */
    private val motionProcessorSensorsLogFilePathFormat: String =
        File(baseDirectory, MOTION_PROCESSOR_SENSORS_LOG_FILE_PATH_FORMAT).absolutePath

    override val logsDirectory: File = File(baseDirectory, LOGS_DIRECTORY_PATH)

    override val dbZipPath: String = File(logsDirectory.absolutePath, DB_ZIP_FILE_NAME).absolutePath

    /**
     * This path is exposed unformatted, so whoever formats it must supply two string values and
     * one integer for %s_%s_%d.
     */
    override val logFilePathFormat: String = File(baseDirectory, LOG_FILE_PATH_FORMAT).absolutePath

    override val crashFilePathFormat: String = File(baseDirectory, CRASH_FILE_PATH_FORMAT).absolutePath

    private val networkLoggerFilePathFormat: String = File(baseDirectory, NETWORK_LOG_FILE_PATH_FORMAT).absolutePath

    /**
     * mkdirs also creates any missing parent folders. It returns false without throwing when the
     * folder already exists or cannot be made, so a failure is not reported here.
     */
    override fun ensureLogDirExists() {
        logsDirectory.mkdirs()
    }

    override fun createMotionProcessorSensonsLogFilePathFileWriter(): PrintWriter {
        ensureLogDirExists()
        val fileName = String.format(
            Locale.US,
            motionProcessorSensorsLogFilePathFormat,
            synchronized(LOG_FILE_DATE_FORMAT) { LOG_FILE_DATE_FORMAT.format(Date()) },
            System.nanoTime()
        )
        val logFile = File(fileName)
        try {
            // The parent is the logs folder, which ensureLogDirExists has normally made already. A
            // failure is only logged; FileWriter then throws if the folder is still missing.
            logFile.parentFile.mkdirs()
        } catch (throwable: Throwable) {
            Log.e(LOG_TAG, "Could not make log file folder!", throwable)
        }
        // FileWriter empties any existing file with the same name. The caller owns the returned
        // writer and must close it.
        return PrintWriter(FileWriter(logFile))
    }

    override fun getSortedByLastModifiedLogFiles(): List<File?> {
        ensureLogDirExists()
        // An empty list comes back when listFiles returns null, for example when the path is not a
        // readable directory.
        return if (logsDirectory.exists() && logsDirectory.listFiles() != null) {
            val logFiles = mutableListOf<File?>()
            val files = logsDirectory.listFiles()

            // Null entries are dropped so the comparator below never sees null.
            if (files != null && files.isNotEmpty()) for (file in files) {
                if (file != null) logFiles.add(file)
            }

            // Files are sorted by lastModified, newest first: a file stamped 200 ms comes before
            // one stamped 100 ms. Collections.sort is stable, so files with equal times keep their
            // listing order.
            Collections.sort(logFiles, object : Comparator<File> {
                override fun compare(lhs: File, rhs: File): Int = when {
                    rhs.lastModified() < lhs.lastModified() -> -1
                    rhs.lastModified() == lhs.lastModified() -> 0
                    else -> 1
                }
            })
            logFiles
        } else ArrayList()
    }

    override fun createNetworkLoggerFileIfNecessary(): File {
        ensureLogDirExists()
        var loggerFile: File? = null
        try {
            // The logger file is only created when no custom network log path format is set
            if (Strings.isEmptyOrWhitespace(NETWORK_LOG_FILE_PATH_FORMAT)) {
                // With an empty custom format, networkLoggerFilePathFormat resolves to the files
                // directory itself, so the name becomes that directory followed by
                // api_<timestamp>_<nanoTime>.log.
                val fileName = String.format(
                    Locale.US,
                    File(networkLoggerFilePathFormat, NETWORK_LOG_FILE).absolutePath,
                    synchronized(LOG_FILE_DATE_FORMAT) { LOG_FILE_DATE_FORMAT.format(Date()) },
                    System.nanoTime()
                )
                loggerFile = File(fileName)
            }
        } catch (throwable: Throwable) {
            Log.e(LOG_TAG, throwable)
        }

        try {
            // The safe calls skip folder creation when no file name was built.
            loggerFile?.parentFile?.mkdirs()
        } catch (throwable: Throwable) {
            try {
                Log.e(LOG_TAG, "Could not make log file folder!", throwable)
            } catch (t: Throwable) {
                Log.e(LOG_TAG, t)
            }
        }
        // When no file was built, because a custom format is set or the formatting threw, the
        // caller gets UninitializedPropertyAccessException instead of null.
        return loggerFile ?: throw UninitializedPropertyAccessException("lateinit property loggerFile has not been initialized")
    }

    override fun writeCheckInsToFileInLogsDirectory(checkIns: List<ICheckIn?>?): File? {
        // Null or empty input writes nothing and returns null.
        if (checkIns.isNullOrEmpty()) {
            return null
        }
        ensureLogDirExists()
        val logFileName: String = createCheckInLogFileName(APIObjectUtils.getOldestCheckIn(checkIns))
        val logFile = File(logsDirectory.path, logFileName)
        var stream: FileOutputStream? = null
        try {
            // append=false overwrites any file with the same name, such as an earlier dump whose
            // oldest check-in had the same id and timestamp.
            stream = FileOutputStream(logFile, false)
            ObjectMapperProvider.getSharedJsonInstance().writeValue(stream, checkIns)
        } finally {
            // The stream is closed even when serialization throws, and that exception still
            // propagates to the caller.
            FileUtils.quietCloseStream(stream)
        }
        return logFile
    }

    /**
     * An oldest check-in with id 42 gives "ID_42__TS_<timestamp>.txt", and a null id gives
     * "ID_not_synced__TS_<timestamp>.txt". The !! throws NullPointerException when no oldest
     * check-in is returned.
     */
    private fun createCheckInLogFileName(oldest: ICheckIn?) = "ID_${oldest!!.id ?: "not_synced"}__TS_${oldest.getTimeStamp()}.txt"

    private companion object {
        private const val MOTION_PROCESSOR_SENSORS_LOG_FILE_PATH_FORMAT = "/logs/motion_processor_%s_%d.csv"

        private val LOG_TAG = LogsStorageServiceImpl::class.java.toString()
        private val LOG_FILE_DATE_FORMAT = SimpleDateFormat("yyyyMMddHHmmssSSS")

        /**
         * These paths start with "/", but File(parent, child) still resolves them inside the files
         * directory.
         */
        private const val LOGS_DIRECTORY_PATH = "/logs"
        private const val DB_ZIP_FILE_NAME = "db.zip"
        private const val LOG_FILE_PATH_FORMAT = "/logs/%s_%s_%d.log"
        private const val CRASH_FILE_PATH_FORMAT = "/logs/crash_%s_%d.crash"
        private const val NETWORK_LOG_FILE_PATH_FORMAT = ""
        private const val NETWORK_LOG_FILE = "/api_%s_%d.log"
    }
}
