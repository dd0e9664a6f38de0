/*
 * Moves three directories, each named by a relative path, into ExternalStorageFileDirectory
 * through one shared Api30FilesMigrator. Each relative path is passed as the migration source and
 * is also used to force-create the matching destination directory. canBeMigratedToApi30 tells
 * callers whether any of the work applies, and createTestFilesToMigrate seeds one file per
 * directory so the move can be exercised.
 */
package com.tellalio.android.argus.migrations.api30.files

import com.tellalio.android.argus.files.ExternalStorageFileDirectory
import com.tellalio.android.argus.utils.SoundscapeAudiosStorage
import com.tellalio.android.argus.workoutplan.TPprogramsExercisesImagesStorage
import java.io.File

class ExternalStorageCacheMigration : Api30FilesMigration {
    private val api30FilesMigrator = Api30FilesMigrator()

    /**
     * This path is a literal, while the other two come from BASE_DIR constants, so changing those
     * constants also changes what gets migrated.
     */
    private val trainingProgramsRelativePath = File("training_programs")

    private val soundscapeAudiosRelative =
        File(SoundscapeAudiosStorage.BASE_DIR)
    private val tpProgramsExercisesImagesStorageRelative = File(
        TPprogramsExercisesImagesStorage.BASE_DIR
    )

    private fun isAvailable(): Boolean {
        return ExternalStorageFileDirectory.isAvailable()
    }

    /**
     * Each destination is created just before its migrate call, and the three calls run in
     * sequence with no catch, so an exception from one skips the rest.
     */
    override fun migrateToApi30Storage() {
        ExternalStorageFileDirectory.forceCreate(trainingProgramsRelativePath).let { destination ->
            api30FilesMigrator.migrate(
                trainingProgramsRelativePath,
                destination
            )
        }
        ExternalStorageFileDirectory.forceCreate(soundscapeAudiosRelative).let { destination ->
            api30FilesMigrator.migrate(
                soundscapeAudiosRelative,
                destination
            )
        }
        ExternalStorageFileDirectory.forceCreate(tpProgramsExercisesImagesStorageRelative)
            .let { destination ->
                api30FilesMigrator.migrate(
                    tpProgramsExercisesImagesStorageRelative,
                    destination
                )
            }
    }

    /**
     * Returns true when external storage is available and at least one directory can be migrated.
     * Even then, migrateToApi30Storage still visits all three.
     */
    override fun canBeMigratedToApi30(): Boolean {
        return isAvailable() && (
                api30FilesMigrator.canMigrateDirectory(trainingProgramsRelativePath)
                        || api30FilesMigrator.canMigrateDirectory(soundscapeAudiosRelative)
                        || api30FilesMigrator.canMigrateDirectory(
                    tpProgramsExercisesImagesStorageRelative
                )
                )
    }

    /**
     * Places one named text file in each of the same three relative directories that
     * migrateToApi30Storage handles.
     */
    override fun createTestFilesToMigrate() {
        api30FilesMigrator.createTestFileToMigrate(
            File(
                trainingProgramsRelativePath,
                "trainingProgramsTest.txt"
            )
        )
        api30FilesMigrator.createTestFileToMigrate(
            File(
                soundscapeAudiosRelative,
                "soundscapeAudiosTest.txt"
            )
        )
        api30FilesMigrator.createTestFileToMigrate(
            File(
                tpProgramsExercisesImagesStorageRelative,
                "tpProgramsExercisesImagesStorageTest.txt"
            )
        )
    }

    companion object {
        private const val LOG_TAG = "ExternalStorageCacheMigration"
    }
}
