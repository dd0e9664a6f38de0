/*
 * Pairs a heading title with the setting rows listed under it.
 */
package com.tellalio.android.argus.workout_plans_v2.overview

data class WorkoutSettingGroup(
    val title: String,
    val child: List<WorkoutSetting>
)
