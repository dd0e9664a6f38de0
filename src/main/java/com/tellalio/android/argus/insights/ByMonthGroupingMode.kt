/*
 * Buckets check-ins by calendar month: each timestamp is truncated to midnight on the first of its
 * month in the default time zone, and check-ins sharing that Date form one ItemsByDate.
 */
package com.tellalio.android.argus.insights

import com.tellalio.android.argus.api.model.ICheckIn
import java.util.Calendar
import java.util.Date

class ByMonthGroupingMode : CheckInsGroupingMode(GroupingType.BY_MONTH) {
  override fun group(checkIns: Collection<ICheckIn>): List<ItemsByDate<ICheckIn>> {

    val groupedCheckIns = mutableMapOf<Date, MutableList<ICheckIn>>()

    for (checkIn in checkIns) {
      val calendar = Calendar.getInstance()
      calendar.time = Date(checkIn.timeStamp)
      calendar[Calendar.MILLISECOND] = 0
      calendar[Calendar.SECOND] = 0
      calendar[Calendar.MINUTE] = 0
      calendar[Calendar.HOUR_OF_DAY] = 0
      // For example, day 17 at 14:05 becomes day 1 at 00:00.000 in the same month and year, so all
      // of that month's check-ins share one key.
      calendar[Calendar.DAY_OF_MONTH] = 1
      val day = calendar.time
      var dayCheckIns = groupedCheckIns[day]
      if (dayCheckIns == null) {
        dayCheckIns = mutableListOf()
        groupedCheckIns[day] = dayCheckIns
      }
      dayCheckIns.add(checkIn)
    }

    return groupedCheckIns.map {
      ItemsByDate(it.key, it.value)
    }
  }
}
