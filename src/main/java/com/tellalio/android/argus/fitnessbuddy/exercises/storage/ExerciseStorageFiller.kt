/*
 * Declares the one operation that turns parsed exercise JSON into stored Exercise records and
 * returns them.
 */
package com.tellalio.android.argus.fitnessbuddy.exercises.storage

import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.Exercise
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.json.ExercisesJson

interface ExerciseStorageFiller {

    fun fill(exercisesJson: ExercisesJson): List<Exercise>
}
