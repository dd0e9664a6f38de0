/*
 * Adds an INTEGER primaryKey column to the CustomDBExercise table and sets the
 * has-filled-exercises preference to false.
 */
package com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.migrations

import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.CustomDBExercise
import com.tellalio.android.argus.preferences.SharedPreferencesHelper
import com.raizlabs.android.dbflow.sql.SQLiteType
import com.raizlabs.android.dbflow.sql.migration.AlterTableMigration

class MigrationToVer7 : AlterTableMigration<CustomDBExercise>(CustomDBExercise::class.java) {
    override fun onPreMigrate() {
        SharedPreferencesHelper.setHasFilledExercises(false)
        // Only queued here; the base migration runs the ALTER TABLE after this hook, so every
        // existing row starts with NULL.
        addColumn(SQLiteType.INTEGER, "primaryKey")
    }
}
