/*
 * Contract for an owner of a mutable LoggedSeries list, which callers may read directly or change
 * and query through the declared operations; each implementation decides what an empty series
 * holds.
 */
package com.tellalio.android.argus.fitnessbuddy.exercises

import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.LoggedSeries

interface SeriesContainer {
    fun isSeriesEmpty(): Boolean
    val loggedSeries: MutableList<LoggedSeries>
    fun addSeries(series: LoggedSeries)
    fun addAllSeries(series: List<LoggedSeries>)
    fun removeSeries(item: LoggedSeries)
    fun clearSeries()
    fun countSeries(): Int
    fun addEmptySeries()
}
