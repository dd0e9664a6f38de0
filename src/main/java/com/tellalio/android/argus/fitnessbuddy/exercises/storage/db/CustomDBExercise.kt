/*
 * Maps one row of the custom_exercises table in the Storage database to an exercise that callers
 * read through ExerciseAccess. allFields = true makes the properties columns, and instances sort
 * by name.
 */
package com.tellalio.android.argus.fitnessbuddy.exercises.storage.db

import com.tellalio.android.argus.fitnessbuddy.exercises.ExerciseAccess
import com.raizlabs.android.dbflow.annotation.PrimaryKey
import com.raizlabs.android.dbflow.annotation.Table

@Table(database = Storage::class, name = "custom_exercises", allFields = true)
class CustomDBExercise : Comparable<CustomDBExercise>, ExerciseAccess {

    override fun remoteId(): String {
        return remoteId
    }

    /**
     * Returns the autoincrement primaryKey, not the separate id property.
     */
    override fun id(): Long {

        return primaryKey
    }


    @PrimaryKey(autoincrement = true)
    var primaryKey: Long = 0

    var id: Long = 0

    var remoteId: String = ""

    var params: String = ""

    override var name: String = ""

    var description: String? = null

    var type: String = ""

    var imgUrl: String? = null

    var imageTimestamp: Long? = null

    var lastLogTimestamp: Long = 0

    var logCount: Int = 0

    var timestamp: Long = 0

    var version: Int = 1

    override var isFavourite = false

    /**
     * This is a case-sensitive comparison by char code, so "Zebra" sorts before "apple".
     */
    override fun compareTo(other: CustomDBExercise): Int {

        return name.compareTo(other.name)
    }
}
