/*
 * Model for the single trailing add-exercise row, view type 3.
 */
package com.tellalio.android.argus.fitnessbuddy.exercises.workoutlogger.list

class AddNewExerciseItem : LoggedExerciseItem(viewType = 3)
