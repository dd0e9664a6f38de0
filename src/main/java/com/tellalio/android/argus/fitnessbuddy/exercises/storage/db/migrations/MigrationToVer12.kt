/*
 * Adds a TEXT paramsJson column to the Exercise table and sets the has-filled-exercises preference
 * to false.
 */
package com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.migrations

import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.Exercise
import com.tellalio.android.argus.preferences.SharedPreferencesHelper
import com.raizlabs.android.dbflow.sql.SQLiteType
import com.raizlabs.android.dbflow.sql.migration.AlterTableMigration

class MigrationToVer12 : AlterTableMigration<Exercise>(Exercise::class.java){

    override fun onPreMigrate() {
        SharedPreferencesHelper.setHasFilledExercises(false)
        // Queued rather than run at once; after the base migration executes it, every existing row
        // holds NULL here.
        addColumn(SQLiteType.TEXT,"paramsJson")
    }
}
