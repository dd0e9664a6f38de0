/*
 * Declares the DBFlow database that these tables name, with its name and schema version.
 */
package com.tellalio.android.argus.fitnessbuddy.exercises.storage.db

import com.raizlabs.android.dbflow.annotation.Database

@Database(version = Storage.VERSION, name = Storage.NAME)
class Storage {
    companion object {
        const val NAME = "ExercisesStorage"
        const val VERSION = 22
    }
}
