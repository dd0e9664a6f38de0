/*
 * Adds an INTEGER isCustom column to the Exercise table without touching preferences.
 */
package com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.migrations

import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.Exercise
import com.raizlabs.android.dbflow.sql.SQLiteType
import com.raizlabs.android.dbflow.sql.migration.AlterTableMigration

class MigrationToVer2:AlterTableMigration<Exercise>(Exercise::class.java){
    override fun onPreMigrate() {
        // Queued for the base migration; rows stored before it runs read NULL.
        addColumn(SQLiteType.INTEGER ,"isCustom")
    }
}
