/*
 * Adds a TEXT primaryMuscle column to the Exercise table and sets the has-filled-exercises
 * preference to false.
 */
package com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.migrations

import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.Exercise
import com.tellalio.android.argus.preferences.SharedPreferencesHelper
import com.raizlabs.android.dbflow.sql.SQLiteType
import com.raizlabs.android.dbflow.sql.migration.AlterTableMigration

class MigrationToVer6 : AlterTableMigration<Exercise>(Exercise::class.java){
    override fun onPreMigrate() {
        SharedPreferencesHelper.setHasFilledExercises(false)
        // addColumn only queues the ALTER TABLE; the base migration executes it later, and
        // existing rows get NULL.
        addColumn(SQLiteType.TEXT ,"primaryMuscle")
    }
}
