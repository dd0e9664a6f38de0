/*
 * Contract for workout-plan file storage: availability check, directory and nomedia setup, plus
 * API 30 migration.
 */
package com.tellalio.android.argus.workoutplan

import com.tellalio.android.argus.migrations.api30.files.Api30FilesMigration

interface FitnessExercisesStorageService : Api30FilesMigration {

    fun isAvailable(): Boolean

    fun createDirectories()

    fun createNomediaFile()
}
