package com.tellalio.android.argus.fitnessbuddy.exercises

import com.tellalio.android.argus.common.IdContainer

interface ExerciseAccess : IdContainer {
    val isFavourite: Boolean

    /**
     * getName never returns null, although setName accepts null.
     */
    fun getName(): String

    fun setName(name: String?)
}
