/*
 * Buckets check-ins by local day: each timestamp is truncated to midnight in the default time
 * zone, and check-ins sharing that Date form one ItemsByDate.
 */
package com.tellalio.android.argus.insights

import com.tellalio.android.argus.api.model.ICheckIn
import java.util.Calendar
import java.util.Date

class ByDayGroupingMode : CheckInsGroupingMode(GroupingType.BY_DAY) {
  override fun group(checkIns: Collection<ICheckIn>): List<ItemsByDate<ICheckIn>> {

    val groupedCheckIns = mutableMapOf<Date, MutableList<ICheckIn>>()

    for (checkIn in checkIns) {
      val calendar = Calendar.getInstance()
      calendar.time = Date(checkIn.timeStamp)
      calendar[Calendar.MILLISECOND] = 0
      calendar[Calendar.SECOND] = 0
      calendar[Calendar.MINUTE] = 0
      calendar[Calendar.HOUR_OF_DAY] = 0
      val day = calendar.time
      var dayCheckIns = groupedCheckIns[day]
      if (dayCheckIns == null) {
        dayCheckIns = mutableListOf()
        groupedCheckIns[day] = dayCheckIns
      }
      dayCheckIns.add(checkIn)
    }

    // mutableMapOf keeps insertion order, so days follow the order of their first check-in; empty
    // input gives an empty list.
    return groupedCheckIns.map {
      ItemsByDate(it.key, it.value)
    }
  }
}
