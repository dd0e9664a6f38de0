/*
 * Contract for building a user's workout plan schedule from a UserProfile, which completes or
 * fails through a Completable.
 */
package com.tellalio.android.argus.workoutplans

import com.tellalio.android.argus.api.model.UserProfile

import io.reactivex.Completable

interface WorkoutPlanService {
    fun generateUserPlanSchedule(profile: UserProfile): Completable

}
