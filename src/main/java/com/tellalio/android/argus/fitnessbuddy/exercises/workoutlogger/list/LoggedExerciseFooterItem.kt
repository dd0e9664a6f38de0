/*
 * Footer row model, view type 2, holding the exercise its new-set button extends.
 */
package com.tellalio.android.argus.fitnessbuddy.exercises.workoutlogger.list

import com.tellalio.android.argus.customworkouts.ui.WorkoutLoggerLoggedExercise

class LoggedExerciseFooterItem(val exercise: WorkoutLoggerLoggedExercise) : LoggedExerciseItem(2)
