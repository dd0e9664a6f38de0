/*
 * Saves a logged set, then stores each of its series and a set–series join row through a helper
 * that is given this DAO.
 */
package com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.dao

import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.LoggedSet
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.LoggedSet_LoggedSeries

interface LoggedSetDAO {
    fun updateOrInsert(item: LoggedSet)

    class Default: LoggedSetDAO {

        /**
         * Stores the many to many relation between sets and series by hand.
         */
        val loggedSetLoggedSeriesDAO = LoggedSetLoggedSeriesDAO.Default(this)

        override fun updateOrInsert(item: LoggedSet) {
            // The set is saved before its id is copied into each series.
            item.save()

            for (series in item.series) {
                series.loggedSetId = item.id
                val loggedSetLoggedSeries = LoggedSet_LoggedSeries()
                loggedSetLoggedSeries.loggedSeries = series
                loggedSetLoggedSeries.loggedSet = item
                series.timestamp = System.currentTimeMillis()
                // Passing updateSet = false keeps the helper from calling this method again, which
                // would repeat without end. The series is still saved, and it carries the set id
                // and timestamp written just above.
                loggedSetLoggedSeriesDAO.updateOrInsert(loggedSetLoggedSeries, updateSet = false)
            }
        }
    }
}
