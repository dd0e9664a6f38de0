/*
 * Implements workout-plan storage on an optional external directory created for the WorkoutPlan
 * folder, and hands migration work to an Api30FilesMigrator. Directory and nomedia creation do
 * nothing when the external directory is null, while migrateToApi30Storage asserts it is non-null.
 * canBeMigratedToApi30 combines the external storage availability check with the migrator's check
 * on the same folder.
 */
package com.tellalio.android.argus.workoutplan

import com.tellalio.android.argus.files.ExternalStorageFileDirectory
import com.tellalio.android.argus.migrations.api30.files.Api30FilesMigrator
import java.io.File

class FitnessExercisesStorageServiceImpl(
    private val externalStorage: ExternalStorageFileDirectory? = ExternalStorageFileDirectory.create(
        WORKOUT_PLAN_DIRECTORY
    )
) : FitnessExercisesStorageService {

    private val migrator = Api30FilesMigrator()

    override fun isAvailable() =
        ExternalStorageFileDirectory.isAvailable()

    override fun createDirectories() {
        externalStorage?.let {
            if (!it.exists()) it.mkdirs()
        }
    }

    override fun createNomediaFile() {
        externalStorage?.createFileAndMkdirs(".nomedia")
    }

    override fun migrateToApi30Storage() {
        migrator.migrate(WORKOUT_PLAN_DIRECTORY, externalStorage!!)
    }

    override fun createTestFilesToMigrate() {
        migrator.createTestFileToMigrate(File(WORKOUT_PLAN_DIRECTORY, "testWorkoutPlanStorage.txt"))
    }

    override fun canBeMigratedToApi30(): Boolean = isAvailable() && migrator.canMigrateDirectory(
        WORKOUT_PLAN_DIRECTORY
    )


    companion object {
        private const val FITNESS_IMAGES_DIRECTORY_NAME = "fitness_images"
        private const val WORKOUT_PLAN_DIRECTORY_NAME = "WorkoutPlan"
        private const val LOG_TAG = "FitnessExercisesStorageServiceImpl"
        // A relative File with no parent, used both to create the external directory and as the
        // folder passed to every migrator call.
        val WORKOUT_PLAN_DIRECTORY: File = File(WORKOUT_PLAN_DIRECTORY_NAME)
    }
}
