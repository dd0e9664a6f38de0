/*
 * Adds the INTEGER columns version, imageTimestamp and isFavourite to the CustomDBExercise table
 * and sets the has-filled-exercises preference to false.
 */
package com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.migrations

import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.CustomDBExercise
import com.tellalio.android.argus.preferences.SharedPreferencesHelper
import com.raizlabs.android.dbflow.sql.SQLiteType
import com.raizlabs.android.dbflow.sql.migration.AlterTableMigration

class MigrationToVer9 : AlterTableMigration<CustomDBExercise>(CustomDBExercise::class.java){

    override fun onPreMigrate() {
        SharedPreferencesHelper.setHasFilledExercises(false)
        // The three addColumn calls queue statements that the base migration runs in this order
        // after the hook; existing rows get NULL in each.
        addColumn(SQLiteType.INTEGER,"version")
        addColumn(SQLiteType.INTEGER,"imageTimestamp")
        addColumn(SQLiteType.INTEGER,"isFavourite")
    }
}
