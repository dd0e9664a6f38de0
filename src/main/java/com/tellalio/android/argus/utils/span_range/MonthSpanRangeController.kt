/*
 * Walks a calendar one month at a time and exposes the current month as a millisecond range. The
 * range runs from the first of that month at midnight to the first of the next month. The calendar
 * is snapped to day 1 at midnight on creation, on setCustomTimestamp and on reset, and month steps
 * keep it there. Forward moves stop while the current month contains the present time, and
 * backward moves are always allowed.
 */
package com.tellalio.android.argus.utils.span_range

import com.tellalio.android.argus.insights.ByDayGroupingMode
import com.tellalio.android.argus.insights.CheckInsGroupingMode
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar
import java.util.Locale

/**
 * @suppress
 */
class MonthSpanRangeController(
  override val groupingMode: CheckInsGroupingMode = ByDayGroupingMode(),
  override val spanType: SpanType = SpanType.MONTH
) : TimeSpanRangeController {
  private val calendar: Calendar = GregorianCalendar.getInstance()
  private var hasCustomTimestamp = false

  init {
    clearUpToBeginningOfMonth()
  }

  private fun buildSpan(): TimeSpanRange {
    val fromTimestamp = calendar.timeInMillis
    // Because the calendar is on day 1, adding one month lands on the next month's first day, and
    // the subtraction that follows restores the position.
    calendar.add(Calendar.MONTH, 1)
    val toTimestamp = calendar.timeInMillis
    calendar.add(Calendar.MONTH, -1)
    return TimeSpanRange(fromTimestamp, toTimestamp)
  }

  override fun moveToNextSpanRange(): Boolean {
    val b = hasNextSpanRange()
    if (b) calendar.add(Calendar.MONTH, 1)
    return b
  }

  override fun hasNextSpanRange(): Boolean {
    val today = System.currentTimeMillis()
    val spanRange = buildSpan()
    // False only while now is inside [from, to), so the month containing today cannot step
    // forward.
    return spanRange.fromTimestamp!! >= today || today >= spanRange.toTimestamp!!
  }

  override fun moveToPrevSpanRange(): Boolean {
    val b = hasPrevSpanRange()
    if (b) calendar.add(Calendar.MONTH, -1)
    return b
  }

  override fun setCustomTimestamp(value: Long) {
    calendar.time = Date(value)
    clearUpToBeginningOfMonth()
    hasCustomTimestamp = true
  }

  /**
   * Does nothing unless a custom timestamp was set; otherwise it snaps back to the first day of
   * the current month.
   */
  override fun resetCustomTimestamp() {
    if (hasCustomTimestamp) {
      calendar.time = Date()
      clearUpToBeginningOfMonth()
      hasCustomTimestamp = false
    }
  }

  private fun clearUpToBeginningOfMonth() {
    calendar[Calendar.HOUR_OF_DAY] = 0
    calendar[Calendar.MINUTE] = 0
    calendar[Calendar.SECOND] = 0
    calendar[Calendar.MILLISECOND] = 0
    calendar[Calendar.DAY_OF_MONTH] = 1
  }

  override val spanRange: TimeSpanRange
    get() = buildSpan()

  override fun hasPrevSpanRange(): Boolean {
    return true
  }

  private val monthDateFormat = SimpleDateFormat("MMMM, yyyy", Locale.getDefault())
  override fun formatSpanRange(): CharSequence {
    return monthDateFormat.format(spanRange.fromTimestamp)
  }

  override val month: Int
    get() = calendar.get(Calendar.MONTH)
}
