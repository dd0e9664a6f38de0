/*
 * Holds one workout log as a DBFlow row linked many-to-many to its LoggedSet rows. Sets are either
 * loaded lazily from the join table together with their series, or built in memory by addSets from
 * series that are copied with their keys cleared.
 */
package com.tellalio.android.argus.fitnessbuddy.exercises.storage.db

import com.tellalio.android.argus.fitnessbuddy.exercises.workoutlogger.model.LoggedExerciseAccess
import com.raizlabs.android.dbflow.annotation.Column
import com.raizlabs.android.dbflow.annotation.ManyToMany
import com.raizlabs.android.dbflow.annotation.PrimaryKey
import com.raizlabs.android.dbflow.annotation.Table
import com.raizlabs.android.dbflow.sql.language.SQLite
import com.raizlabs.android.dbflow.structure.BaseModel

@Table(database = Storage::class)
@ManyToMany(referencedTable = LoggedSet::class)
class LoggedWorkout : BaseModel() {

    /**
     * Reflects the in-memory list only; call getAndFillSetsFromDB first to count stored sets.
     */
    val hasSets: Boolean
        get() = loggedSets.isNotEmpty()

    /**
     * Unique Id
     */
    @PrimaryKey(autoincrement = true) var id: Long? = null
    @Column var isLogged: Boolean = false

    var logTimestamp: Long? = null

    var loggedSets: MutableList<LoggedSet> = mutableListOf()


    fun getAndFillSetsFromDB(): MutableList<LoggedSet> {
        if (loggedSets.isEmpty()) {
            loggedSets = SQLite.select() //ktlint-disable
                    .from(LoggedWorkout_LoggedSet::class.java)
                    .where(LoggedWorkout_LoggedSet_Table.loggedWorkout_id.eq(id))
                    .queryList()
                    .map { it.loggedSet }
                    .toMutableList()


            // Loads each set's series as well, so one call returns the whole tree of sets and
            // series.
            loggedSets.forEach { it.getAndFillSeriesFromDB() }
        }
        return loggedSets
    }

    override fun toString(): String {
        return "LoggedWorkout(logTimestamp=$logTimestamp, loggedSets=$loggedSets)"
    }

    fun addSets(exercises: List<LoggedExerciseAccess>) {
        exercises.forEach { exercise -> addSet(exercise.id, exercise.loggedSeries) }
    }

    fun addSets(exerciseIdSeries: HashMap<String, List<LoggedSeries>>) {
        exerciseIdSeries.entries.forEach { (k, v) -> addSet(k, v) }
    }

    private fun addSet(exerciseId: String, series: List<LoggedSeries>) {

        val set = LoggedSet()
        set.loggedExerciseId = exerciseId
        // Copies leave the caller's series untouched and get new localIds; clearing dbId leaves
        // none of them holding its source row's key.
        val copied = series.map { s -> LoggedSeries(s) }
        set.series = copied.toMutableList()

        set.series.forEach { s ->
            s.dbId = null
        }

        loggedSets.add(set)
    }
}
