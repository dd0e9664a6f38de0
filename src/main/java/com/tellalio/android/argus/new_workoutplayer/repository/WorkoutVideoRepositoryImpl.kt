/*
 * Maps exercise names to .mp4 files in an external storage folder under RELATIVE_PATH. It also
 * takes part in moving that folder to API 30 storage through its own migrator. The folder is
 * created when the object is constructed, if storage is present.
 */
package com.tellalio.android.argus.new_workoutplayer.repository

import com.tellalio.android.argus.files.ExternalStorageFileDirectory
import com.tellalio.android.argus.migrations.api30.files.Api30FilesMigration
import com.tellalio.android.argus.migrations.api30.files.Api30FilesMigrator
import java.io.File

/**
 * When storage is null, no folder is made and getFileForExercise always returns null.
 */
class WorkoutVideoRepositoryImpl(private val storage: ExternalStorageFileDirectory? = ExternalStorageFileDirectory.create(RELATIVE_PATH),
) : WorkoutVideoRepository, Api30FilesMigration {
    private val api30FilesMigrator = Api30FilesMigrator()
        
    init {
        storage?.mkdirs()
    }

    override fun getFileForExercise(exerciseName: String): File? {
        // "Squat" gives "Squat.mp4"; the name is neither encoded nor cleaned.
        val fileName = exerciseName + ".mp4"

        return storage?.getFile(fileName)
    }

    private fun isAvailable(): Boolean {
        return ExternalStorageFileDirectory.isAvailable()
    }
    
    /**
     * Requires storage to be non-null; with null storage the !! throws.
     */
    override fun migrateToApi30Storage() = api30FilesMigrator.migrate(RELATIVE_PATH, storage!!)
    
    override fun createTestFilesToMigrate() = api30FilesMigrator.createTestFileToMigrate(File(RELATIVE_PATH, "WorkoutVideoRepositoryTest.txt"))

    /**
     * Migration is offered only when external storage is available and the migrator accepts the
     * folder.
     */
    override fun canBeMigratedToApi30(): Boolean {
        return isAvailable() && api30FilesMigrator.canMigrateDirectory(RELATIVE_PATH)
    }

    companion object {
        private const val LOG_TAG = "WorkoutVideoRepositoryImpl"
    }
}
