/*
 * Adds an INTEGER loggedSetId column to the LoggedSeries table, leaving preferences unchanged.
 */
package com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.migrations

import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.LoggedSeries
import com.raizlabs.android.dbflow.sql.SQLiteType
import com.raizlabs.android.dbflow.sql.migration.AlterTableMigration

class MigrationToVer20 : AlterTableMigration<LoggedSeries>(LoggedSeries::class.java) {
    override fun onPreMigrate() {
        // Queued and run by the base migration after this hook; existing rows get NULL.
        addColumn(SQLiteType.INTEGER, "loggedSetId")
    }
}
