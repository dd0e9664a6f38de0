/*
 * Adds an INTEGER workoutId column to the LoggedExercise table, leaving preferences unchanged.
 */
package com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.migrations

import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.LoggedExercise
import com.raizlabs.android.dbflow.sql.SQLiteType
import com.raizlabs.android.dbflow.sql.migration.AlterTableMigration

class MigrationToVer19 : AlterTableMigration<LoggedExercise>(LoggedExercise::class.java) {
    override fun onPreMigrate() {
        // Queued and run by the base migration after this hook; existing rows get NULL.
        addColumn(SQLiteType.INTEGER, "workoutId")
    }
}
