/*
 * Copies the database file from the app data directory to external storage through
 * SingleFileBackup. It also moves that backup for API 30 storage through Api30FilesMigrator.
 * Everything depends on the external storage state: create returns null and forceCreate throws
 * when storage is unavailable, and doBackup checks it again on every call.
 */
package com.tellalio.android.argus.db

import com.tellalio.android.argus.backup.SingleFileBackup
import com.tellalio.android.argus.files.DataDirectory
import com.tellalio.android.argus.files.ExternalStorageFileDirectory
import com.tellalio.android.argus.migrations.api30.files.Api30FilesMigration
import com.tellalio.android.argus.migrations.api30.files.Api30FilesMigrator
import com.tellalio.android.argus.utils.AppContextProvider
import com.tellalio.android.argus.utils.Log
import java.io.File

/**
 * Defaults are evaluated in order, so fileBackup sees the dbSource and backUpTarget given or built
 * just before it.
 */
class GlucoseBuddyUpdatedDbBackup private constructor(
        private val dbSource: DataDirectory = DataDirectory(relativePath = DB_SOURCE_RELATIVE_PATH),
        private val backUpTarget: ExternalStorageFileDirectory = ExternalStorageFileDirectory.forceCreate(),
        private val fileBackup: SingleFileBackup = SingleFileBackup(dbSource,
                GlucoseBuddyUpdatedDB.DB_FILE_NAME , backUpTarget, BACKUP_FILE_NAME)
) : Api30FilesMigration {
    private val migrator = Api30FilesMigrator()
    fun doBackup(): File? {
        var result: File? = null
        // Checked on each call, not only at creation, so a backup is skipped with null when
        // storage is no longer available.
        result = if (isAvailable) {
            Log.d(LOG_TAG, "isAvailable, doing backup")
            fileBackup.doBackup()
        } else {
            Log.w(LOG_TAG, "isAvailable == false, not doing backup")
            null
        }
        return result
    }


    override fun migrateToApi30Storage() {
        migrator.migrate(File(BACKUP_FILE_NAME),backUpTarget)
    }

    override fun canBeMigratedToApi30(): Boolean {
        // Both conditions are needed; an unavailable storage state means false without asking the
        // migrator.
        return isAvailable && migrator.canMigrateFile(BACKUP_FILE_NAME)
    }

    override fun createTestFilesToMigrate() {
        migrator.createTestFileToMigrate(File(BACKUP_FILE_NAME))
    }

    companion object {
        private const val LOG_TAG = "GlucoseBuddyUpdatedDbBackup"
        /**
         * Built when the companion initializes, so the context must be obtainable by then; the
         * result is data/<package name>/databases.
         */
        private val DB_SOURCE_RELATIVE_PATH = File(File("data", AppContextProvider.getContext().packageName), "databases")
        private const val BACKUP_FILE_NAME = "backupname.db"

        @JvmStatic
        fun create(): GlucoseBuddyUpdatedDbBackup? {
            return if (isAvailable) GlucoseBuddyUpdatedDbBackup() else null
        }

        @JvmStatic
        fun forceCreate(): GlucoseBuddyUpdatedDbBackup {
            if (!isAvailable) {
                throw IllegalStateException(
                        "This is not available at this time, reason: ${ExternalStorageFileDirectory.storageState()}")
            }
            return GlucoseBuddyUpdatedDbBackup()
        }

        @JvmStatic
        val isAvailable: Boolean
            get() = ExternalStorageFileDirectory.isAvailable()

    }

}
