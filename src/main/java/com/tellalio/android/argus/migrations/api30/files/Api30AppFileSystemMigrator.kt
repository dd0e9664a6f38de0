/*
 * Runs a fixed list of file migrations once and records the result in a flag file on legacy
 * external storage. executeMigrations wraps the run in an RxJava Completable, so nothing happens
 * until it is subscribed. Each migration is asked canBeMigratedToApi30 first and is skipped if it
 * answers false; after the loop the flag file stores the "GB" key. canExecuteMigrations reads that
 * same key, so once the key is stored it returns false and later runs do not repeat the copy.
 * createTestFilesToMigrate seeds the source with sample files through the same list.
 */
package com.tellalio.android.argus.migrations.api30.files

import com.tellalio.android.argus.check_ins.sql.CheckInsDatabaseToSdCardExporter
import com.tellalio.android.argus.files.LegacyExternalStorageDirectory
import com.tellalio.android.argus.new_workoutplayer.repository.WorkoutVideoRepositoryImpl
import com.tellalio.android.argus.utils.Log
import com.tellalio.android.argus.utils.logOnError
import com.tellalio.android.argus.workoutplan.FitnessExercisesStorageServiceImpl
import io.reactivex.Completable

open class Api30AppFileSystemMigrator {

    companion object {
        private const val LOG_TAG = "Api30AppFileSystemMigrator"
    }

    /**
     * A single flag file instance is created with the object and is shared by canExecuteMigrations
     * and executeMigrations, so both read and write the same key store.
     */
    private val flagFile = Api30FileSystemMigrationFlagFile()

    /**
     * The list order is the execution order. Each call builds new migration instances, so no state
     * carries over from one run to the next. Subclasses can override this to supply a different
     * list.
     */
    open protected fun provideMigrations() = listOf<Api30FilesMigration>(
        FitnessExercisesStorageServiceImpl(),
        ExternalStorageCacheMigration(),
        WorkoutVideoRepositoryImpl(),
        CheckInsDatabaseToSdCardExporter()
    )

    /**
     * If any migration throws, the rest of the loop and the flag write are skipped, and the error
     * reaches the subscriber through the Completable.
     */
    fun executeMigrations() =
        Completable.fromAction {
            Log.d(LOG_TAG, "------------BEGIN MIGRATIONS-------------")
            for (migration in provideMigrations()) {
                if (migration.canBeMigratedToApi30()) {
                    Log.d(LOG_TAG, "------------BEGIN MIGRATION ${migration::class.java.simpleName}-------------")
                    migration.migrateToApi30Storage()
                    Log.d(LOG_TAG, "------------END MIGRATION ${migration::class.java.simpleName}-------------")
                } else {
                    Log.w(LOG_TAG, "Skipping migration ${migration::class.java.simpleName}")
                }
            }
            Log.d(LOG_TAG, "------------END MIGRATIONS-------------")
            // The flag is written even when some migrations were skipped, so skipped ones are not
            // retried on a later run.
            if (flagFile.storeAppMigrated("GB")) {
                Log.d(LOG_TAG, "migrations completed successfully")
            } else {
                Log.e(
                    LOG_TAG,
                    "migrations completed, but could not save the app migrated information to the file"
                )
            }
        }

    /**
     * Test files are only created when legacy storage is available. Any Throwable is logged and
     * swallowed, so a failing migration cannot stop the caller.
     */
    fun createTestFilesToMigrate() {
        try {
            Log.d(LOG_TAG, "------------BEGIN TEST FILE CREATION-------------")
            if (Api30FilesMigrator.isSourceAvailable()) {
                for (migration in provideMigrations()) {
                    Log.d(
                        LOG_TAG,
                        "------------BEGIN TEST FILE CREATION FOR ${migration::class.java.simpleName}-------------"
                    )
                    migration.createTestFilesToMigrate()
                    Log.d(
                        LOG_TAG,
                        "------------END TEST FILE CREATION FOR ${migration::class.java.simpleName}-------------"
                    )
                }
            } else {
                Log.w(LOG_TAG, "Cannot write to source, so cannot create test files.")
            }
            Log.d(LOG_TAG, "------------END TEST FILE CREATION-------------")
            Log.d(LOG_TAG, "TEST FILE CREATION COMPLETED")
        } catch (t: Throwable) {
            logOnError(t)
        }
    }


    /**
     * Both conditions must hold. For example, with storage available and "GB" not yet stored, the
     * result is true; after storeAppMigrated succeeds, it is false. isAppMigrated also answers
     * false when the storage cannot be read or written.
     */
    fun canExecuteMigrations(): Boolean {
        val legacyExternalStorageAvailable = LegacyExternalStorageDirectory.isAvailable()
        val appMigrated = flagFile.isAppMigrated("GB")

        Log.d(LOG_TAG, "canExecuteMigrations legacyStorageAvailable=$legacyExternalStorageAvailable")
        Log.d(LOG_TAG, "canExecuteMigrations appHasAlreadyMigrated=$appMigrated")

        return legacyExternalStorageAvailable && !appMigrated
    }

    /**
     * Utils
     */

    fun canReadAndWriteToSource(): Boolean {
        return LegacyExternalStorageDirectory.canReadAndWrite()
    }

}
