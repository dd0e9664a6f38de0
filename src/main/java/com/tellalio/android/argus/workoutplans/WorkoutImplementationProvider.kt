/*
 * Holds one process-wide, replaceable WorkoutPlanService; it starts null, and the getter returns
 * whatever was last set, including null.
 */
package com.tellalio.android.argus.workoutplans

object WorkoutImplementationProvider {
    private var workoutPlanService: WorkoutPlanService? = null

    fun getWorkoutPlanService(): WorkoutPlanService? = workoutPlanService

    fun setWorkoutPlanService(service: WorkoutPlanService?) {
        workoutPlanService = service
    }
}
