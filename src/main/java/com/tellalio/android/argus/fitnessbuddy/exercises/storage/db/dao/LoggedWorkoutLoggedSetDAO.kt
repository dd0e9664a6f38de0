/*
 * Saves workout–set join rows, first storing the set (and, through the set DAO, its series) and
 * the workout when the flags allow. It also finds the latest logged sets for given exercises. To
 * do that it reads every workout newest first, loads their sets, and takes for each requested
 * exercise the sets of the newest workout that has any.
 */
package com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.dao

import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.LoggedSet
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.LoggedWorkout
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.LoggedWorkout_LoggedSet
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.LoggedWorkout_Table
import com.raizlabs.android.dbflow.kotlinextensions.from
import com.raizlabs.android.dbflow.kotlinextensions.orderBy
import com.raizlabs.android.dbflow.sql.language.SQLite

interface LoggedWorkoutLoggedSetDAO {
    fun updateOrInsert(item: LoggedWorkout_LoggedSet,
                       updateSet:Boolean = true, updateWorkout: Boolean = true)

    fun getNewestLoggedSets(exerciseIds: List<String>):List<LoggedSet>

    class Default(private val workoutDAO: LoggedWorkoutDAO = LoggedWorkoutDAO.Default()) : LoggedWorkoutLoggedSetDAO {
        private val loggedSetDAO = LoggedSetDAO.Default()

        override fun getNewestLoggedSets(exerciseIds: List<String>): List<LoggedSet> {
            val loggedWorkouts = SQLite.select().from(LoggedWorkout::class).orderBy(LoggedWorkout_Table.logTimestamp.desc()).queryList()

            // Load each workout's sets from the database
            for (loggedWorkout in loggedWorkouts) {
                loggedWorkout.getAndFillSetsFromDB()
            }

            // These are the exercise ids still without a result. An empty input makes the loop
            // stop at once and the result empty. Ids that no workout holds keep the walk going
            // through every workout.
            val mutableFromCopy = exerciseIds.toMutableList()
            // A Kotlin mutable set keeps insertion order, so sets from newer workouts come first
            // in the returned list.
            val finalList = mutableSetOf<LoggedSet>()

            for (loggedWorkout in loggedWorkouts) {
                if (mutableFromCopy.isEmpty()) {
                    break
                }

                val relevantSets = getLoggedSetsFrom(loggedWorkout, mutableFromCopy)

                finalList += relevantSets

                val logetSetIds = relevantSets.map { it.loggedExerciseId }
                // Example: for ids a and b, if the newest workout has two sets for a, both are
                // kept and a is removed here. An older workout can then contribute only its sets
                // for b.
                mutableFromCopy.removeAll {
                    logetSetIds.contains(it)
                }
                finalList += relevantSets
            }
            return finalList.toList()
        }

        private fun getLoggedSetsFrom(loggedWorkout: LoggedWorkout, from: MutableList<String>):List<LoggedSet> {
            return loggedWorkout.loggedSets.filter { from.contains(it.loggedExerciseId) }
        }

        override fun updateOrInsert(item: LoggedWorkout_LoggedSet, updateSet: Boolean, updateWorkout: Boolean) {
            if (updateSet) {
                loggedSetDAO.updateOrInsert(item.loggedSet)
            }

            if (updateWorkout) {
                workoutDAO.updateOrInsert(item.loggedWorkout)
            }

            item.save()
        }
    }
}
