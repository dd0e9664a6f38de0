package com.tellalio.android.argus.workoutplans

object WorkoutImplementationProvider {
    /**
     * Null until some caller assigns it, so every reader must handle null.
     */
    var workoutPlanService: WorkoutPlanService? = null
}
