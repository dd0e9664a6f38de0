/*
 * Defines a DBFlow alter-table migration for the Exercise table whose pre-migrate hook queues no
 * columns.
 */
package com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.migrations

import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.Exercise
import com.raizlabs.android.dbflow.sql.migration.AlterTableMigration

class MigrationToVer1 : AlterTableMigration<Exercise>(Exercise::class.java) {
    override fun onPreMigrate() {
    }
}
