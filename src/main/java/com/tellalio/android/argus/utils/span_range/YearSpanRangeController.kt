/*
 * Tracks a one-year window in a mutable Calendar kept at midnight on the first of January, and
 * lets callers step by whole years, jump to a custom timestamp and format the year. buildSpan
 * reads the span straight from that calendar, briefly moving it one year ahead and then back.
 * Forward steps are refused while the current time lies inside the current year, and backward
 * steps are never refused. setCustomTimestamp and resetCustomTimestamp both snap the calendar back
 * to the start of a year.
 */
package com.tellalio.android.argus.utils.span_range

import com.tellalio.android.argus.insights.ByMonthGroupingMode
import com.tellalio.android.argus.insights.CheckInsGroupingMode

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar
import java.util.Locale

class YearSpanRangeController(
        override val groupingMode: CheckInsGroupingMode = ByMonthGroupingMode(),
        override val spanType: SpanType = SpanType.YEAR) : TimeSpanRangeController {

    private val calendar = GregorianCalendar.getInstance()
    private val yearDateFormat = SimpleDateFormat("yyyy", Locale.getDefault())
    private var hasCustomTimestamp = false

    init {
        // Starts at the start of the current year.
        clearUpToFirstOfJanuary()
    }

    private fun clearUpToFirstOfJanuary() {
        calendar[Calendar.HOUR_OF_DAY] = 0
        calendar[Calendar.MINUTE] = 0
        calendar[Calendar.SECOND] = 0
        calendar[Calendar.MILLISECOND] = 0
        calendar[Calendar.MONTH] = 0
        // All fields are set before the calendar recomputes its time, so their order does not
        // change the result.
        calendar[Calendar.DAY_OF_MONTH] = 1
    }

    private fun buildSpan(): TimeSpanRange {
        val fromTimestamp = calendar.timeInMillis
        // The shared calendar is shifted and then shifted back. Because it sits on the first of
        // January, the round trip returns to the same instant. toTimestamp is the first
        // millisecond of the next year.
        calendar.add(Calendar.YEAR, 1)
        val toTimestamp = calendar.timeInMillis
        calendar.add(Calendar.YEAR, -1)

        return TimeSpanRange(fromTimestamp, toTimestamp)
    }

    override fun moveToNextSpanRange(): Boolean =
            if (hasNextSpanRange()) {
                calendar.add(Calendar.YEAR, 1)
                true
            } else false

    // There is a next span unless the current time lies strictly inside the current span.
    override fun hasNextSpanRange(): Boolean {
        val now = System.currentTimeMillis()
        val yearSpan = buildSpan()
        return when {
            yearSpan.fromTimestamp!! < now && now < yearSpan.toTimestamp!! -> false
            else -> true
        }
    }

    override fun moveToPrevSpanRange(): Boolean =
            if (hasPrevSpanRange()) {
                calendar.add(Calendar.YEAR, -1)
                true
            } else false

    override fun hasPrevSpanRange(): Boolean = true

    override fun setCustomTimestamp(value: Long) {
        // The given instant only selects the year, and everything below the year is cleared.
        calendar.time = Date(value)
        clearUpToFirstOfJanuary()
        hasCustomTimestamp = true
    }

    override fun resetCustomTimestamp() {
        // Without a prior setCustomTimestamp this does nothing.
        if (hasCustomTimestamp) {
            calendar.time = Date()
            clearUpToFirstOfJanuary()
            hasCustomTimestamp = false
        }
    }

    override val spanRange: TimeSpanRange
        get() = buildSpan()

    /**
     * Only the four-digit year of the span's start.
     */
    override fun formatSpanRange(): CharSequence = yearDateFormat.format(spanRange.fromTimestamp)

    override val month: Int
        get() = calendar.get(Calendar.MONTH)
}
