/*
 * Declares the workout plan v2 data operations as RxJava Singles: fetching weekly plans for a
 * type, loading one user schedule by id, and creating a schedule, each emitting one value or an
 * error.
 */
package com.tellalio.android.argus.workout_plans_v2.repository

import com.tellalio.android.argus.workout_plans_v2.overview.model.WeeklyWorkoutPlanJson
import com.tellalio.android.argus.workout_plans_v2.overview.model.WorkoutPlanScheduleJson

import io.reactivex.Single

interface WorkoutPlanV2Repository {
    fun getPlanForType(type: String): Single<List<WeeklyWorkoutPlanJson>>
    fun getUserSchedule(ScheduleId: String): Single<WorkoutPlanScheduleJson>
    fun createUserSchedule(schedule: WorkoutPlanScheduleJson): Single<WorkoutPlanScheduleJson>
}
