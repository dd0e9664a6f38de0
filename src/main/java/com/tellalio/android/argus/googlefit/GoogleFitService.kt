package com.tellalio.android.argus.googlefit

import android.app.Activity
import android.content.Context
import androidx.fragment.app.Fragment
import com.tellalio.android.argus.fitnessbuddy.exercises.NamedExerciseWithSeries
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.annotations.CheckReturnValue

interface GoogleFitService {

    /**
     * The Google Fit integration is enabled by user
     */
    val isIntegrationEnabled: Boolean

    /**
     * Starts the integration process
     */
    @CheckReturnValue
    fun enableIntegration(activity: Activity): Observable<GoogleFitConnectionEvent>

    /**
     * Starts the integration process
     */
    @CheckReturnValue
    fun enableIntegration(fragment: Fragment): Observable<GoogleFitConnectionEvent>

    /**
     * Disable integration
     */
    @CheckReturnValue
    fun disableIntegration(context: Context): Completable

    /**
     * Store weight in Google Fit
     *
     * @param weight    Weight
     * @param timestamp Time
     */
    fun storeWeight(timestamp: Long, weight: Float)

    /**
     * Store calories in Google Fit
     *
     * @param calories  Calories
     * @param timestamp Time
     */
    fun storeCalories(timestamp: Long, calories: Float)

    /**
     * Store Heart Rate in Google Fit
     *
     * @param timestamp Time
     * @param pulse     BPM
     */
    fun storePulse(timestamp: Long, pulse: Float)

    /**
     * Get [GoogleSignInAccount]
     */
    val signInAccount: GoogleSignInAccount?

    /**
     * This checks whether the exercise can be recorded as a Google Fit workout. Use it to decide
     * before calling storeWorkout or storeWorkoutExercise.
     */
    fun canBeStoredAsWorkout(exercise: NamedExerciseWithSeries): Boolean

    /**
     * Store a workout with its exercises in Google Fit
     *
     * @param exercises Exercises
     */
    fun storeWorkout(duration: Long, exercises: List<NamedExerciseWithSeries>)

    /**
     * Store a workout exercise in Google Fit
     *
     * @param exercise Exercise
     */
    fun storeWorkoutExercise(duration: Long, exercise: NamedExerciseWithSeries)

    /**
     * This pairs with storeCycling, which unlike storeWorkoutExercise also takes an explicit
     * timestamp.
     */
    fun isExerciseCycling(exercise: NamedExerciseWithSeries): Boolean

    /**
     * Store a walking exercise in Google Fit
     *
     * @param exercise Exercise
     */
    fun storeWalking(duration: Long, timestamp: Long, exercise: NamedExerciseWithSeries)

    /**
     * This pairs with storeWalking, which takes both a duration and a start timestamp.
     */
    fun isExerciseWalking(exercise: NamedExerciseWithSeries): Boolean

    /**
     * Store a cycling exercise in Google Fit
     *
     * @param exercise Exercise
     */
    fun storeCycling(duration: Long, timestamp: Long, exercise: NamedExerciseWithSeries)
}
