/*
 * One workout row: display name, summary text, image resource id (0 when omitted) and premium
 * flag.
 */
package com.tellalio.android.argus.workouts

data class WorkoutCategoriesModel(
    var workoutName: String,
    var detailedDescription: String,
    var drawable: Int = 0,
    val isPremium: Boolean
    )
