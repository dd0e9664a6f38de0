/*
 * Wraps a list of date maps and turns the first map's start and end dates into epoch milliseconds,
 * or into an open range when no dates are set.
 */
package com.tellalio.android.argus.glucose

import java.io.Serializable
import java.util.Date

data class DateRange(private val startEndDateValues: List<Map<String, Date>>) : Serializable {

    val startAndEndDate: Pair<Long, Long> get() {
        val startEndDateValuesMap = startEndDateValues[0]
        // Requires at least one map in the list. A map with fewer than two entries gives (0,
        // Long.MAX_VALUE), and a key missing from a larger map gives 0.
        val startAndEndDate: Pair<Long, Long> = if (startEndDateValuesMap.size > 1) {
            Pair(startEndDateValuesMap[START_DATE]?.time ?: 0,
                    startEndDateValuesMap[END_DATE]?.time ?: 0)
        } else {
            Pair(0, Long.MAX_VALUE)
        }
        return startAndEndDate
    }

    companion object {
        private const val START_DATE = "StartDate"
        private const val END_DATE = "EndDate"
    }

}
