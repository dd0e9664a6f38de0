/*
 * Exposes an exercise's id, its read-only favourite flag and its editable name.
 */
package com.tellalio.android.argus.fitnessbuddy.exercises

import com.tellalio.android.argus.common.IdContainer

interface ExerciseAccess : IdContainer {
    val isFavourite: Boolean

    var name: String
}
