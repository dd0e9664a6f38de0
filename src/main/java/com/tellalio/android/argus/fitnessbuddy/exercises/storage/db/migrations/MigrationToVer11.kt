/*
 * Adds an INTEGER isFavourite column to the CustomDBExercise table and sets the
 * has-filled-exercises preference to false.
 */
package com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.migrations

import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.CustomDBExercise
import com.tellalio.android.argus.preferences.SharedPreferencesHelper
import com.raizlabs.android.dbflow.sql.SQLiteType
import com.raizlabs.android.dbflow.sql.migration.AlterTableMigration

class MigrationToVer11 : AlterTableMigration<CustomDBExercise>(CustomDBExercise::class.java){
    override fun onPreMigrate() {
        SharedPreferencesHelper.setHasFilledExercises(false)
        // The column is queued here and added by the base migration afterwards; rows already
        // stored read NULL in it.
        addColumn(SQLiteType.INTEGER,"isFavourite")
    }
}
