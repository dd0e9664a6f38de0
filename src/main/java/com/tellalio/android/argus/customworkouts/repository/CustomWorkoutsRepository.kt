/*
 * Declares the local store for custom workouts: single and bulk reads and writes of
 * WorkoutDetailsDataModel rows, plus a query for workouts that are not yet synced.
 */
package com.tellalio.android.argus.customworkouts.repository

import com.tellalio.android.argus.workouts.workout_details.model.WorkoutDetailsDataModel

interface CustomWorkoutsRepository {
    fun getWorkouts(): List<WorkoutDetailsDataModel>
    fun createWorkout(workout: WorkoutDetailsDataModel): Long
    fun getWorkoutById(id: Long): WorkoutDetailsDataModel?
    fun getWorkoutByRemoteId(remoteId: String): WorkoutDetailsDataModel?
    fun saveWorkouts(workouts: List<WorkoutDetailsDataModel>): List<WorkoutDetailsDataModel>
    fun deleteWorkout(workout: WorkoutDetailsDataModel): Boolean
    fun editWorkout(workout: WorkoutDetailsDataModel): WorkoutDetailsDataModel
    /**
     * In the implementation shown, unsynced means there is no created value and the row is not
     * flagged isDeleted.
     */
    fun getUnsyncedWorkouts(): List<WorkoutDetailsDataModel>
}
