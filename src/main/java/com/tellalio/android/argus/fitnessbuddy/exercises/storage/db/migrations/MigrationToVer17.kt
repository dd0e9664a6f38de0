/*
 * Adds an INTEGER minCompatibleVersion column to the WorkoutDetailsDataModel table, with no
 * preference change.
 */
package com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.migrations

import com.tellalio.android.argus.workouts.workout_details.model.WorkoutDetailsDataModel
import com.raizlabs.android.dbflow.sql.SQLiteType
import com.raizlabs.android.dbflow.sql.migration.AlterTableMigration

class MigrationToVer17 : AlterTableMigration<WorkoutDetailsDataModel>(WorkoutDetailsDataModel::class.java) {
    override fun onPreMigrate() {
        // Queued for the base migration to execute; rows already present read NULL in this column.
        addColumn(SQLiteType.INTEGER, "minCompatibleVersion")
    }

}
