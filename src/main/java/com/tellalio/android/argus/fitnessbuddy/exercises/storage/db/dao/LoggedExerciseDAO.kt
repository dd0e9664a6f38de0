/*
 * Loads and saves LoggedExercise rows together with their series. selectAllById fills each loaded
 * exercise's series from the database, while getAll returns the rows without doing so. Both
 * updateOrInsert overloads end in the list version, which stores every series through
 * LoggedSeriesDAO before saving the exercises themselves with saveAll.
 */
package com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.dao

import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.LoggedExercise
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.LoggedExercise_Table
import com.raizlabs.android.dbflow.config.FlowManager
import com.raizlabs.android.dbflow.kotlinextensions.from
import com.raizlabs.android.dbflow.sql.language.SQLite

interface LoggedExerciseDAO {

    fun getAll(): List<LoggedExercise>

    fun updateOrInsert(exercises: List<LoggedExercise>)

    /**
     * Matches rows whose id is in the list, then calls getAndFillSeriesFromDB on each before
     * returning.
     */
    fun selectAllById(ids: List<String>): List<LoggedExercise>

    fun updateOrInsert(exercise: LoggedExercise)

    class Default : LoggedExerciseDAO {
        override fun getAll(): List<LoggedExercise> {
            val from = SQLite.select().from(LoggedExercise::class)
            return from.queryList()
        }

        override fun selectAllById(ids: List<String>): List<LoggedExercise> {
            return SQLite.select()
                    .from(LoggedExercise::class)
                    .where(LoggedExercise_Table.id.`in`(ids))
                    .queryList()
                    .also { exercises ->
                        exercises.forEach { exercise ->
                            exercise.getAndFillSeriesFromDB()
                        }
                    }
        }

        override fun updateOrInsert(exercises: List<LoggedExercise>) {
            FlowManager.getModelAdapter(LoggedExercise::class.java).apply {
                // Series are written before their exercise, each linked by the id the exercise
                // holds at this moment, so that id is what the stored series point to.
                fillSeries(exercises)
                saveAll(exercises)
            }
        }

        override fun updateOrInsert(exercise: LoggedExercise) {
            // Wraps the single exercise in a list so both overloads follow the same
            // series-then-exercise path.
            updateOrInsert(listOf(exercise))
        }

        // Links every series to its exercise and stores it
        private fun fillSeries(exercises: List<LoggedExercise>) {
            // A new series DAO per call; series are saved one at a time, in list order per
            // exercise.
            val loggedSeriesDAO = LoggedSeriesDAO.Default()
            exercises.forEach { exercise ->
                exercise.loggedSeries.forEach { series ->
                    series.loggedExerciseId = exercise.id
                    loggedSeriesDAO.updateOrInsert(series)
                }
            }
        }
    }
}
