/*
 * Declares the exercise operations other modules call: launching workout and logger screens,
 * loading or clearing the local exercise data, and reporting finished legacy video workouts.
 */
package com.tellalio.android.argus.multimodule

import android.content.Context
import android.os.Parcelable

interface ExerciseAPI {
    fun startExerciseLogger(exercises: ArrayList<Parcelable>)
    fun startExerciseLogger(exercises: ArrayList<Parcelable>, profilePhotoScreen: Boolean = true)
    fun clearLocalExercisesData()
    fun logLegacyVideoWorkout(exerciseLogs: ArrayList<HashMap<String, Any>>, duration: Int)
    fun navigateToWorkout(type: String)
    fun loadLocalExercisesData()
    fun startExercisesSetup(context: Context)
    fun startWorkoutsActivity()
}
