/*
 * Turns a chart x-value into the first letter of a month name in the default locale.
 */
package com.tellalio.android.argus.insights

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class YearChartValueFormatter(
        val timestamp: Long
) : EmptyEntryValueFormatter() {
    private val calendar  by lazy { Calendar.getInstance().apply { time = Date(timestamp) } }
    var monthFormat : SimpleDateFormat = SimpleDateFormat("MMM", Locale.getDefault())

    override fun getFormattedValue(value: Float): String {
        // The day is set to 1 before the month, so a date such as the 31st does not roll over into
        // the following month when set to a shorter month.
        calendar.set(Calendar.DAY_OF_MONTH, 1)
        // Calendar.MONTH is zero-based, so a value of 0 gives January and is shown as "J" in
        // English.
        calendar.set(Calendar.MONTH, value.toInt())
        return monthFormat.format(calendar.time)[0].toString()
    }
}
