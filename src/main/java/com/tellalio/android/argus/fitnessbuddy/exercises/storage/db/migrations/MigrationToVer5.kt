/*
 * Adds an INTEGER isOldVideo column to the Exercise table and sets the has-filled-exercises
 * preference to false.
 */
package com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.migrations

import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.Exercise
import com.tellalio.android.argus.preferences.SharedPreferencesHelper
import com.raizlabs.android.dbflow.sql.SQLiteType
import com.raizlabs.android.dbflow.sql.migration.AlterTableMigration

class MigrationToVer5 : AlterTableMigration<Exercise>(Exercise::class.java) {

    override fun onPreMigrate() {
        SharedPreferencesHelper.setHasFilledExercises(false)
        // Queued here and run by the base migration afterwards; rows already stored read NULL in
        // the new column.
        addColumn(SQLiteType.INTEGER,"isOldVideo")
    }
}
