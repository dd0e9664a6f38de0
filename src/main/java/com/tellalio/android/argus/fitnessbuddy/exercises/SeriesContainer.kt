package com.tellalio.android.argus.fitnessbuddy.exercises

import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.LoggedSeries

/**
 * Add, remove, clear and count operations over a mutable list of LoggedSeries.
 */
interface SeriesContainer {
    fun isSeriesEmpty(): Boolean
    fun getLoggedSeries(): MutableList<LoggedSeries>
    fun addSeries(series: LoggedSeries)
    fun addAllSeries(series: MutableList<LoggedSeries>)
    fun removeSeries(item: LoggedSeries)
    fun clearSeries()
    fun countSeries(): Int
    fun addEmptySeries()
}
