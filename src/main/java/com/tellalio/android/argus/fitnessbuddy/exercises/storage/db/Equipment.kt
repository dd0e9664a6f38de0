package com.tellalio.android.argus.fitnessbuddy.exercises.storage.db

import com.raizlabs.android.dbflow.annotation.Column
import com.raizlabs.android.dbflow.annotation.PrimaryKey
import com.raizlabs.android.dbflow.annotation.Table

/**
 * A piece of equipment an exercise uses: key is its id in the exercises JSON, value its name, which the
 * exercises and their link rows reference.
 */
@Table(database = Storage::class)
class Equipment {
    @Column
    var key: String? = null

    @PrimaryKey
    var value: String? = null
}
