/*
 * Defines an alter-table migration for the LoggedWorkout table whose pre-migrate hook queues no
 * columns.
 */
package com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.migrations

import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.LoggedWorkout
import com.raizlabs.android.dbflow.sql.migration.AlterTableMigration

class MigrationToVer21 : AlterTableMigration<LoggedWorkout>(LoggedWorkout::class.java) {
    override fun onPreMigrate() {
    }
}
