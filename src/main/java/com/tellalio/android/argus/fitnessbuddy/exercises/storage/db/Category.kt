package com.tellalio.android.argus.fitnessbuddy.exercises.storage.db

import com.raizlabs.android.dbflow.annotation.Column
import com.raizlabs.android.dbflow.annotation.PrimaryKey
import com.raizlabs.android.dbflow.annotation.Table

/**
 * An exercise category (strength, cardio, ...): key is its id in the exercises JSON, value its name, which the
 * exercises and their link rows reference.
 */
@Table(database = Storage::class)
class Category {
    @Column
    var key: String? = null

    @PrimaryKey
    var value: String? = null
}
