/*
 * Saves logged series through DBFlow: one series through its own save call, or a whole list handed
 * in one call to the model adapter of the series table.
 */
package com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.dao

import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.LoggedSeries
import com.raizlabs.android.dbflow.config.FlowManager

interface LoggedSeriesDAO {
    fun updateOrInsert(series: List<LoggedSeries>)
    fun updateOrInsert(it: LoggedSeries)

    class Default: LoggedSeriesDAO {
        override fun updateOrInsert(it: LoggedSeries) {
            it.save()
        }

        override fun updateOrInsert(series: List<LoggedSeries>) {
            val adapter = FlowManager.getModelAdapter(LoggedSeries::class.java)
            adapter.saveAll(series)
        }
    }
}
