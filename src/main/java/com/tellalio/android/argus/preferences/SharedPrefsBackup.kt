/*
 * Backs up the app's shared-preferences XML file from the app data directory to external storage
 * through a SingleFileBackup, and also serves as an Api30FilesMigration for the backup file. The
 * constructor is private, so instances come from the companion: create returns null and
 * forceCreate throws when external storage is not available. doBackup and canBeMigratedToApi30
 * check availability again on each call instead of relying on the check made at creation. The
 * migration methods hand the backup file name and the backup target directory to an
 * Api30FilesMigrator.
 */
package com.tellalio.android.argus.preferences

import com.tellalio.android.argus.backup.SingleFileBackup
import com.tellalio.android.argus.files.DataDirectory
import com.tellalio.android.argus.files.ExternalStorageFileDirectory
import com.tellalio.android.argus.migrations.api30.files.Api30FilesMigration
import com.tellalio.android.argus.migrations.api30.files.Api30FilesMigrator
import com.tellalio.android.argus.utils.AppContextProvider
import com.tellalio.android.argus.utils.Log
import java.io.File

/**
 * This class uses [SingleFileBackup] to backup a single xml file that stores the
 * [android.content.SharedPreferences].
 *
 */

class SharedPrefsBackup private constructor(
    private val dbSource: DataDirectory = DataDirectory(
        relativePath = SHARED_PREFS_RELATIVE_PATH
    ),
    private val backUpTarget: ExternalStorageFileDirectory = ExternalStorageFileDirectory.forceCreate(),
    private val fileBackup: SingleFileBackup = SingleFileBackup(
        dbSource, SHARED_PREFS_FILE_NAME, backUpTarget, BACKUP_FILE_NAME
    )
) : Api30FilesMigration {
    /**
     * One migrator per instance, used only by the three Api30FilesMigration overrides.
     */
    private val migrator: Api30FilesMigrator = Api30FilesMigrator()

    /**
     * Returns the file produced by fileBackup, or null without touching any files when external
     * storage is not available.
     */
    fun doBackup(): File? {
        return if (isAvailable()) {
            Log.d(LOG_TAG, "isAvailable, doing backup")
            fileBackup.doBackup()
        } else {
            Log.d(LOG_TAG, "isAvailable == false, not doing backup")
            null
        }
    }

    override fun migrateToApi30Storage() {
        // Passes a relative File holding only the backup name, together with the external
        // directory it lives in.
        migrator.migrate(File(BACKUP_FILE_NAME), backUpTarget)
    }

    override fun createTestFilesToMigrate() {
        migrator.createTestFileToMigrate(File(BACKUP_FILE_NAME))
    }

    override fun canBeMigratedToApi30(): Boolean {
        // Both must hold: storage is available, and the migrator accepts the backup file name.
        return isAvailable() && migrator.canMigrateFile(BACKUP_FILE_NAME)
    }

    companion object {
        private const val LOG_TAG = "SharedPrefsBackup"

        /**
         * Builds the relative path data/<packageName>/shared_prefs when the companion is first
         * initialised, so AppContextProvider must already hold a context by then.
         */
        private val SHARED_PREFS_RELATIVE_PATH: File = File(
            File("data", AppContextProvider.getContext().packageName), "shared_prefs"
        )
        private const val BACKUP_FILE_NAME = "output.xml"

        const val SHARED_PREFS_FILE_NAME = "GB_Pref.xml"

        @JvmStatic
        fun isAvailable(): Boolean = ExternalStorageFileDirectory.isAvailable()

        @JvmStatic
        fun create(): SharedPrefsBackup? {
            return if (isAvailable()) {
                SharedPrefsBackup()
            } else null
        }

        @JvmStatic
        fun forceCreate(): SharedPrefsBackup {
            // Unlike create, this fails loudly, putting the current storage state in the exception
            // message.
            if (!isAvailable()) {
                throw IllegalStateException(
                    "This is not available at this time, reason: " + ExternalStorageFileDirectory.storageState()
                )
            }
            return SharedPrefsBackup()
        }
    }
}
