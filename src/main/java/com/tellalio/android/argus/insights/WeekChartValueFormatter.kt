/*
 * Turns a chart x-value into a short weekday name, such as "Mon", within the week that holds
 * timestamp.
 */
package com.tellalio.android.argus.insights

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class WeekChartValueFormatter(
        val timestamp: Long
) : EmptyEntryValueFormatter() {
    private val calendar  by lazy { Calendar.getInstance().apply { time = Date(timestamp) } }
    var dayOfTheWeekFormat : SimpleDateFormat = SimpleDateFormat("EEE", Locale.getDefault())

    override fun getFormattedValue(value: Float): String {
        // The value is truncated and used as a Calendar DAY_OF_WEEK number (1 is Sunday, 7 is
        // Saturday); the lazily built calendar is changed in place on each call.
        calendar.set(Calendar.DAY_OF_WEEK, value.toInt())
        return dayOfTheWeekFormat.format(calendar.time)
    }
}
