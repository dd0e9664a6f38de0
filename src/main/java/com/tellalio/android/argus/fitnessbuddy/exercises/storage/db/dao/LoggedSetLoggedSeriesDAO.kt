/*
 * Saves one set–series join row. It can first save the set and the series the row points to, and
 * each flag lets a caller that is already saving that side skip it.
 */
package com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.dao

import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.LoggedSet_LoggedSeries

interface LoggedSetLoggedSeriesDAO {
    fun updateOrInsert(item: LoggedSet_LoggedSeries, updateSet:Boolean = true, updateSeries: Boolean = true)

    class Default(val loggedSetDAO: LoggedSetDAO = LoggedSetDAO.Default(),
                  val seriesDAO: LoggedSeriesDAO = LoggedSeriesDAO.Default()): LoggedSetLoggedSeriesDAO {
        override fun updateOrInsert(item: LoggedSet_LoggedSeries, updateSet: Boolean, updateSeries: Boolean) {
            if (updateSet) {
                loggedSetDAO.updateOrInsert(item.loggedSet)
            }

            if (updateSeries) {
                seriesDAO.updateOrInsert(item.loggedSeries)
            }
            // The join row is saved last, after whichever ends the flags allowed.
            item.save()
        }
    }
}
