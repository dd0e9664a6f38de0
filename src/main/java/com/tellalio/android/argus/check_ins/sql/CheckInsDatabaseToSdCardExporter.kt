/*
 * Copies the app's timeline.db database byte for byte into a file from an external storage
 * directory. It also meets the Api30FilesMigration contract by passing the same file name to a
 * shared Api30FilesMigrator. export checks isAvailable first, then streams the database in
 * 1024-byte chunks and logs the total. The three migration overrides delegate to the migrator
 * field, and canBeMigratedToApi30 applies the same availability check first.
 */
package com.tellalio.android.argus.check_ins.sql

import android.content.Context
import com.tellalio.android.argus.files.ExternalStorageFileDirectory
import com.tellalio.android.argus.migrations.api30.files.Api30FilesMigration
import com.tellalio.android.argus.migrations.api30.files.Api30FilesMigrator
import com.tellalio.android.argus.utils.AppContextProvider
import com.tellalio.android.argus.utils.Log
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream

class CheckInsDatabaseToSdCardExporter(
    private val context: Context = AppContextProvider.getContext(),
    private val storage: ExternalStorageFileDirectory? = ExternalStorageFileDirectory.create()
) : Api30FilesMigration {

    companion object {
        private const val LOG_TAG = "CheckInsDatabaseToSdCardExporter"

        private const val DB_FILE_NAME = "timeline.db"
    }

    private val migrator = Api30FilesMigrator()

    /**
     * Both export and canBeMigratedToApi30 stop early when this returns false.
     */
    fun isAvailable(): Boolean = ExternalStorageFileDirectory.isAvailable()

    @Throws(IOException::class)
    fun export() {
        if (!isAvailable()) {
            Log.w(LOG_TAG, "Cannot write DB file")
            return
        }
        val dbPathObj: File = context.getDatabasePath(DB_FILE_NAME)
        val pictureFile: File = storage!!.getFile(DB_FILE_NAME)

        // A missing database is logged and skipped, so no empty copy is created.
        if (dbPathObj.exists()) {

            var inStream: InputStream? = null
            var outStream: OutputStream? = null
            var totalByteWritten = 0

            try {
                inStream = FileInputStream(dbPathObj)
                // With append set to false, any earlier export is truncated, so the target ends up
                // the same length as the source.
                outStream = FileOutputStream(pictureFile, false)
                val buf = ByteArray(1024)

                var len = 0
                // read returns -1 at end of stream, so the loop stops on any count not above zero.
                // A 2500-byte database takes reads of 1024, 1024 and 452, and totalByteWritten
                // ends at 2500.
                while (inStream.read(buf).also { len = it } > 0) {
                    outStream.write(buf, 0, len)
                    totalByteWritten += len
                }
                outStream.flush()

                inStream.close()
            } finally {
                inStream?.close()
                outStream?.close()
            }
            Log.d(LOG_TAG, "DB file written! (byteWritten: $totalByteWritten)")
        } else {
            Log.w(LOG_TAG, "DB file does not exists!")
        }
    }

    override fun migrateToApi30Storage() {
        val db = File(DB_FILE_NAME)
        migrator.migrate(db, storage!!)
    }

    override fun createTestFilesToMigrate() {
        migrator.createTestTextFileToMigrate(DB_FILE_NAME, "test file content")
    }

    /**
     * Returns false before the migrator is consulted when external storage is unavailable.
     */
    override fun canBeMigratedToApi30(): Boolean {
        if (!isAvailable()) {
            return false
        }
        return migrator.canMigrateFile(DB_FILE_NAME)
    }
}
