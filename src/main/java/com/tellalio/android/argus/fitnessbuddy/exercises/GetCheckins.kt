/*
 * Callback contract for receiving workout history check-in data, which may be null.
 */
package com.tellalio.android.argus.fitnessbuddy.exercises

interface GetCheckins {
    fun showCheckinsData(historyCheckIns: ExerciseHistoryFragment.GetWorkoutHistoryCheckins?)
}
