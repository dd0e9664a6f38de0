/*
 * Groups the series logged for one exercise in a workout; DBFlow keeps its many-to-many link to
 * LoggedSeries in a generated join table, from which the in-memory list is filled on demand.
 */
package com.tellalio.android.argus.fitnessbuddy.exercises.storage.db

import com.raizlabs.android.dbflow.annotation.Column
import com.raizlabs.android.dbflow.annotation.ManyToMany
import com.raizlabs.android.dbflow.annotation.PrimaryKey
import com.raizlabs.android.dbflow.annotation.Table
import com.raizlabs.android.dbflow.sql.language.SQLite
import com.raizlabs.android.dbflow.structure.BaseModel

@Table(database = Storage::class)
@ManyToMany(referencedTable = LoggedSeries::class)
class LoggedSet : BaseModel() {

    @PrimaryKey(autoincrement = true) var id: Long? = null
    @Column var loggedExerciseId: String? = null
    @Column var loggedWorkoutId: Long? = null

    var series: MutableList<LoggedSeries> = mutableListOf()

    /**
     * Queries only while the list is empty: stored series are read once and then served from the
     * list, while a set with none queries again on every call.
     */
    fun getAndFillSeriesFromDB(): MutableList<LoggedSeries> {
        if (series.isEmpty()) {
            series = SQLite.select() //ktlint-disable
                    .from(LoggedSet_LoggedSeries::class.java)
                    .where(LoggedSet_LoggedSeries_Table.loggedSet_id.eq(id))
                    .queryList()
                    .map { it.loggedSeries }
                    .toMutableList()
        }
        return series
    }

    override fun toString(): String {
        return "LoggedSet(series=$series)"
    }


}
