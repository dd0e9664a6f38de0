/*
 * Set row model, view type 1; the focus flags record which input had focus so binding can restore
 * it.
 */
package com.tellalio.android.argus.fitnessbuddy.exercises.workoutlogger.list

import com.tellalio.android.argus.customworkouts.ui.WorkoutLoggerLoggedSeries

class LoggedExerciseSetItem(val set: WorkoutLoggerLoggedSeries,
                            var isRepsViewFocused: Boolean = false,
                            var isWeightViewFocused: Boolean = false,
                            var isTimeViewFocused: Boolean = false
) : LoggedExerciseItem(1)
