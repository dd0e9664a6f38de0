/*
 * Marks a workout as logged and stamps it with the current time. It then saves the workout and
 * writes each of its sets, with a workout–set join row, through a helper that is given this DAO.
 * Looking up the newest sets is passed on to that same helper.
 */
package com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.dao

import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.LoggedSet
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.LoggedWorkout
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.LoggedWorkout_LoggedSet

interface LoggedWorkoutDAO {
    fun updateOrInsert(workout: LoggedWorkout)
    fun getNewestLoggedSets(exerciseIds: List<String>): List<LoggedSet>

    class Default: LoggedWorkoutDAO {

        /**
         * Stores the many to many relation between workouts and sets by hand.
         */
        private val loggedWorkoutLoggedSetDAO = LoggedWorkoutLoggedSetDAO.Default(this)

        override fun getNewestLoggedSets(exerciseIds: List<String>): List<LoggedSet> {
            return loggedWorkoutLoggedSetDAO.getNewestLoggedSets(exerciseIds)
        }

        override fun updateOrInsert(workout: LoggedWorkout) {
            workout.isLogged = true
            workout.logTimestamp = System.currentTimeMillis()
            workout.save()
            // This runs only after the workout is saved, so the id copied into each set comes from
            // the stored workout.
            updateManyToMany(workout)
        }

        private fun updateManyToMany(workout: LoggedWorkout) {
            for (set in workout.loggedSets) {
                set.loggedWorkoutId = workout.id
                val loggedWorkoutLoggedSet = LoggedWorkout_LoggedSet()
                loggedWorkoutLoggedSet.loggedSet = set
                loggedWorkoutLoggedSet.loggedWorkout = workout
                loggedWorkoutLoggedSet.loggedWorkout.logTimestamp = workout.logTimestamp
                // Passing updateWorkout = false stops the helper from calling updateOrInsert on
                // this DAO again, which would recurse without end. Each set is still saved,
                // together with its series, carrying the workout id set above.
                loggedWorkoutLoggedSetDAO.updateOrInsert(loggedWorkoutLoggedSet, updateWorkout = false)
            }
        }
    }
}
