/*
 * Holds one settings row: a label and its formatted display value.
 */
package com.tellalio.android.argus.workout_plans_v2.overview

data class WorkoutSetting(
    val title: String,
    val text: String
)
