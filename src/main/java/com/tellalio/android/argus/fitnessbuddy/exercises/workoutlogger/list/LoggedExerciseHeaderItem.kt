/*
 * Header row model, view type 0, for the exercise shown and deleted there.
 */
package com.tellalio.android.argus.fitnessbuddy.exercises.workoutlogger.list

import com.tellalio.android.argus.customworkouts.ui.WorkoutLoggerLoggedExercise

class LoggedExerciseHeaderItem(val exercise: WorkoutLoggerLoggedExercise) : LoggedExerciseItem(0)
