/*
 * Adds the INTEGER columns logCount and lastLogTimestamp to the Exercise table and sets the
 * has-filled-exercises preference to false.
 */
package com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.migrations

import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.Exercise
import com.tellalio.android.argus.preferences.SharedPreferencesHelper
import com.raizlabs.android.dbflow.sql.SQLiteType
import com.raizlabs.android.dbflow.sql.migration.AlterTableMigration

/**
 * @see [Exercise.logCount]
 */
class MigrationToVer14Exercise : AlterTableMigration<Exercise>(Exercise::class.java){
    override fun onPreMigrate() {
        // The flag is written immediately, while the two columns below are only queued and added
        // later by the base migration.
        SharedPreferencesHelper.setHasFilledExercises(false)
        addColumn(SQLiteType.INTEGER,"logCount")
        addColumn(SQLiteType.INTEGER,"lastLogTimestamp")
    }
}
