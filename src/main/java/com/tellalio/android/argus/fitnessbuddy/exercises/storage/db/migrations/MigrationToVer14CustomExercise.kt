/*
 * Adds the INTEGER columns logCount and lastLogTimestamp to the CustomDBExercise table. Unlike
 * MigrationToVer14Exercise, it leaves the has-filled-exercises preference untouched.
 */
package com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.migrations

import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.CustomDBExercise
import com.raizlabs.android.dbflow.sql.SQLiteType
import com.raizlabs.android.dbflow.sql.migration.AlterTableMigration

/**
 * @see [CustomDBExercise.logCount]
 */
class MigrationToVer14CustomExercise : AlterTableMigration<CustomDBExercise>(CustomDBExercise::class.java){

    override fun onPreMigrate() {
        // Both statements are queued in this order and run by the base migration; existing rows
        // get NULL in each.
        addColumn(SQLiteType.INTEGER,"logCount")
        addColumn(SQLiteType.INTEGER,"lastLogTimestamp")

    }
}
