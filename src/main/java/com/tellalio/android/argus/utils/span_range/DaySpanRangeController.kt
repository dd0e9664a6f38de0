/*
 * Walks a calendar backwards and forwards one local day at a time and reports the current day as a
 * millisecond range for statistics filtering. A single Calendar, kept at midnight, holds the
 * position. buildSpan moves it one day ahead and back again to read the end bound, so the calendar
 * is unchanged afterwards. Forward moves stop once the current day contains the present time,
 * while backward moves are never refused. The month property and customMonth carry a chosen month
 * across resetCustomTimestamp.
 */
package com.tellalio.android.argus.utils.span_range

import com.tellalio.android.argus.insights.CheckInsGroupingMode
import com.tellalio.android.argus.insights.NoneGroupingMode
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar
import java.util.Locale

/**
 * @suppress
 */
class DaySpanRangeController(
    override val groupingMode: CheckInsGroupingMode = NoneGroupingMode(),
    override val spanType: SpanType = SpanType.DAY
) : TimeSpanRangeController {
    /**
     * Sits at 00:00:00.000 local time after init, setCustomTimestamp and reset, and day steps keep
     * that wall-clock time.
     */
    private val calendar: Calendar = GregorianCalendar.getInstance()
    private var hasCustomTimestamp = false
    /**
     * Starts as the current month and is updated by the month setter and by moveToNextSpanRange,
     * but not by moveToPrevSpanRange.
     */
    private var customMonth: Int = GregorianCalendar.getInstance()[Calendar.MONTH]

    init {
        clearUpToBeginningOfTheDay()
    }

    override fun setCustomTimestamp(value: Long) {
        calendar.time = Date(value)
        clearUpToBeginningOfTheDay()
        hasCustomTimestamp = true
    }

    override fun resetCustomTimestamp() {
        if (hasCustomTimestamp) {
            calendar.time = Date()
            clearUpToBeginningOfTheDay()
            // Puts the last month from the setter or moveToNextSpanRange onto today's date. The
            // year stays as it is and the day of month is capped at the month's length.
            month = customMonth
            hasCustomTimestamp = false
        }
    }

    private fun clearUpToBeginningOfTheDay() {
        calendar[Calendar.HOUR_OF_DAY] = 0
        calendar[Calendar.MINUTE] = 0
        calendar[Calendar.SECOND] = 0
        calendar[Calendar.MILLISECOND] = 0
    }

    private fun buildSpan(): TimeSpanRange {
        val fromTimestamp = calendar.timeInMillis
        // Adding a calendar day rather than a fixed number of milliseconds keeps the end at local
        // midnight, so a day crossing a daylight-saving change lasts 23 or 25 hours.
        calendar.add(Calendar.DAY_OF_YEAR, 1)
        val toTimestamp = calendar.timeInMillis
        calendar.add(Calendar.DAY_OF_YEAR, -1)
        return TimeSpanRange(fromTimestamp, toTimestamp)
    }

    override fun moveToNextSpanRange(): Boolean {
        val b = hasNextSpanRange()
        if (b) {
            calendar.add(Calendar.DAY_OF_YEAR, 1)
            customMonth = month
        }
        return b
    }

    override fun hasNextSpanRange(): Boolean {
        val today = System.currentTimeMillis()
        val spanRange = buildSpan()
        // False only while now lies within [from, to): on the current day it is false, and on any
        // past or future day it is true.
        return spanRange.fromTimestamp!! >= today || today >= spanRange.toTimestamp!!
    }

    override fun moveToPrevSpanRange(): Boolean {
        val b = hasPrevSpanRange()
        if (b) calendar.add(Calendar.DAY_OF_YEAR, -1)
        return b
    }

    override val spanRange: TimeSpanRange
        get() = buildSpan()

    override fun hasPrevSpanRange(): Boolean {
        return true
    }

    private val dateFormat = SimpleDateFormat("MMM dd, yyyy", Locale.getDefault())
    override fun formatSpanRange(): CharSequence {
        return dateFormat.format(spanRange.fromTimestamp)
    }

    override var month: Int
        get() = calendar.get(Calendar.MONTH)
        set(month) {
            // Example: with day 31 and month set to 1 in a non-leap year, the day becomes min(31,
            // 28) = 28. Dropping to day 1 first stops the calendar rolling over into March.
            val day = calendar[Calendar.DAY_OF_MONTH]
            calendar[Calendar.DAY_OF_MONTH] = 1
            calendar[Calendar.MONTH] = month
            calendar[Calendar.DAY_OF_MONTH] = minOf(day, calendar.getActualMaximum(Calendar.DAY_OF_MONTH))
            customMonth = month
        }
}
