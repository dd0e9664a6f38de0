/*
 * Turns a chart value into an hour label, such as 1 PM, on the day of the timestamp.
 */
package com.tellalio.android.argus.insights

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class DayChartValueFormatter(val timestamp: Long) : EmptyEntryValueFormatter() {
  private val calendar: Calendar by lazy {
    val calendar = Calendar.getInstance()
    calendar.time = Date(timestamp)
    calendar
  }

  private val hourFormat = SimpleDateFormat("h a", Locale.getDefault())

  override fun getFormattedValue(value: Float): String {
    // toInt truncates, so 13.7 sets hour 13; the lazy calendar is reused and changed on every
    // call.
    calendar[Calendar.HOUR_OF_DAY] = value.toInt()
    return hourFormat.format(calendar.time)
  }
}
