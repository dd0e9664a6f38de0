/*
 * Tracks a one-week window in a mutable Calendar and lets callers step through weeks, jump to a
 * custom timestamp and format the current week as text. The calendar is kept at midnight on the
 * locale's first day of the week, and buildSpan derives the start and end of the span from a clone
 * of it on every read of spanRange. Forward steps are refused while the current time lies inside
 * the current week, and backward steps are never refused. customMonth records the month reached by
 * forward steps or by the month setter, so that resetCustomTimestamp can return to today's day in
 * that month.
 */
package com.tellalio.android.argus.utils.span_range

import com.tellalio.android.argus.insights.ByDayGroupingMode
import com.tellalio.android.argus.insights.CheckInsGroupingMode

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar
import java.util.Locale

class WeekSpanRangeController(override val groupingMode: CheckInsGroupingMode = ByDayGroupingMode(),
                              override val spanType: SpanType = SpanType.WEEK) : TimeSpanRangeController {

    /**
     * Created in the default time zone and locale, and the locale decides firstDayOfWeek and so
     * where every span starts.
     */
    private val calendar = GregorianCalendar.getInstance()
    private val monthDateFormat = SimpleDateFormat("MMMM dd", Locale.getDefault())
    private val yearDateFormat = SimpleDateFormat("yyyy", Locale.getDefault())
    /**
     * Month that resetCustomTimestamp restores. It starts as the current month and is set by the
     * month setter and after each forward step.
     */
    private var customMonth: Int = GregorianCalendar.getInstance().get(Calendar.MONTH)
    private var hasCustomTimestamp = false

    init {
        // Snaps the starting point, the current time, to midnight at the start of its week.
        clearUpToFirstDayOfTheWeek()
    }

    private fun buildSpan(): TimeSpanRange {
        // Works on a clone, so reading the span never moves the shared calendar.
        val weekSpan = calendar.clone() as Calendar
        weekSpan.set(Calendar.DAY_OF_WEEK, calendar.firstDayOfWeek)
        val fromTimestamp = weekSpan.timeInMillis
        // The end is the last millisecond of the seventh day. For example, a Sunday-start week
        // ends at Saturday 23:59:59.999.
        weekSpan.add(Calendar.DAY_OF_WEEK, 7)
        val toTimestamp = weekSpan.timeInMillis - 1
        return TimeSpanRange(fromTimestamp, toTimestamp)
    }

    override fun moveToNextSpanRange(): Boolean =
            if (hasNextSpanRange()) {
                calendar.add(Calendar.WEEK_OF_YEAR, 1)
                // Remembers the month reached so that a later resetCustomTimestamp lands in it.
                customMonth = calendar.get(Calendar.MONTH)
                true
            } else false

    // There is a next span unless the current time lies strictly inside the current span.
    override fun hasNextSpanRange(): Boolean {
        val now = System.currentTimeMillis()
        val weekSpan = buildSpan()
        return when {
            weekSpan.fromTimestamp!! < now && now < weekSpan.toTimestamp!! -> false
            else -> true
        }
    }

    override fun moveToPrevSpanRange(): Boolean =
            if (hasPrevSpanRange()) {
                calendar.add(Calendar.WEEK_OF_YEAR, -1)
                true
            } else false

    override fun hasPrevSpanRange(): Boolean = true

    override fun setCustomTimestamp(value: Long) {
        // Any instant is accepted and then snapped to midnight on the first day of its week.
        calendar.time = Date(value)
        clearUpToFirstDayOfTheWeek()
        hasCustomTimestamp = true
    }

    override fun resetCustomTimestamp() {
        // Without a prior setCustomTimestamp this does nothing.
        if (hasCustomTimestamp) {
            calendar.time = Date()
            // Moves today's date into customMonth through the month setter before snapping. The
            // result is the week around today's day of month in that month, capped at the month's
            // length.
            month = customMonth
            clearUpToFirstDayOfTheWeek()
            hasCustomTimestamp = false
        }
    }

    private fun clearUpToFirstDayOfTheWeek() {
        calendar[Calendar.HOUR_OF_DAY] = 0
        calendar[Calendar.MINUTE] = 0
        calendar[Calendar.SECOND] = 0
        calendar[Calendar.MILLISECOND] = 0
        // Setting DAY_OF_WEEK stays inside the calendar's current week, so with the time fields
        // cleared this gives midnight at that week's start.
        calendar[Calendar.DAY_OF_WEEK] = calendar.firstDayOfWeek
    }

    override val spanRange: TimeSpanRange
        get() = buildSpan()

    override fun formatSpanRange(): CharSequence =
            "${monthDateFormat.format(spanRange.fromTimestamp)} - " +
                    "${monthDateFormat.format(spanRange.toTimestamp)}, " +
                    yearDateFormat.format(spanRange.fromTimestamp)

    override var month: Int
        get() = calendar.get(Calendar.MONTH)
        set(value) {
            // Keeps the time of day and the day of month, capped at the month's length. The span is
            // later taken from the week that contains the resulting date.
            val day = calendar.get(Calendar.DAY_OF_MONTH)
            // Moving to day 1 first keeps a lenient calendar from rolling over. Otherwise day 31
            // set into a 30-day month would land in the month after.
            calendar.set(Calendar.DAY_OF_MONTH, 1)
            calendar.set(Calendar.MONTH, value)
            calendar.set(Calendar.DAY_OF_MONTH, minOf(day, calendar.getActualMaximum(Calendar.DAY_OF_MONTH)))
            customMonth = value
        }
}
