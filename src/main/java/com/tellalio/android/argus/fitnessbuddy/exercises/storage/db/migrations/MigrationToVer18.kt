/*
 * Adds three INTEGER columns (isAsn, isWht, isMainExclude) and three TEXT columns (asnTimeCode,
 * whtTimeCode, displayName) to the Exercise table, then sets the has-filled-exercises preference
 * to false.
 */
package com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.migrations

import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.Exercise
import com.tellalio.android.argus.preferences.SharedPreferencesHelper
import com.raizlabs.android.dbflow.sql.SQLiteType
import com.raizlabs.android.dbflow.sql.migration.AlterTableMigration

class MigrationToVer18 : AlterTableMigration<Exercise>(Exercise::class.java) {
    val TAG = "MigrationToVer18"

    override fun onPreMigrate() {
        // Each addColumn only queues one ALTER TABLE; the base migration runs all six in this
        // order after the hook returns.
        addColumn(SQLiteType.INTEGER, "isAsn")
        addColumn(SQLiteType.INTEGER, "isWht")
        addColumn(SQLiteType.INTEGER, "isMainExclude")
        addColumn(SQLiteType.TEXT, "asnTimeCode")
        addColumn(SQLiteType.TEXT, "whtTimeCode")
        addColumn(SQLiteType.TEXT, "displayName")
        // Because the columns above are only queued, this flag is written before any of them
        // exists, as in migrations that reset it first.
        SharedPreferencesHelper.setHasFilledExercises(false)
    }
}
