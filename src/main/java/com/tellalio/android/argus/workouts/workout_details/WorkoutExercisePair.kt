/*
 * Holds a WorkoutExerciseJsonModel together with an Exercise. As a data class, it compares by both
 * values.
 */
package com.tellalio.android.argus.workouts.workout_details

import com.tellalio.android.argus.api.model.WorkoutExerciseJsonModel
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.Exercise

data class WorkoutExercisePair(val workout: WorkoutExerciseJsonModel, val exercise: Exercise)
