package com.tellalio.android.argus.utils.span_range

import com.tellalio.android.argus.insights.CheckInsGroupingMode

/**
 * This is the main interface that provide an API for controlling the time span
 * range used for filtering data in the graphs/statistics.
 * All corresponding methods used to move(to the next/previous) span range, check span range, set/reset a custom timestamp
 * for the case we need to filter/see statistics by a timestamp other than actual current.
 */
interface TimeSpanRangeController {
  /**
   * Return an instance of [TimeSpanRange] which represent current time stamp
   * span range
   */
  val spanRange: TimeSpanRange

  /**
   * Return a type of [SpanType] of current filtering
   */
  val spanType: SpanType

  /**
   * Return an instance of [CheckInsGroupingMode] of current filtering
   */
  val groupingMode: CheckInsGroupingMode

  /**
   * Takes a snapshot of the current span, grouping and type. TimeSpanRange holds vals only, so
   * later moves do not change the snapshot. The span is rebuilt on each call.
   */
  fun createFilteringData(): TimeSpanFilteringInput {
    return TimeSpanFilteringInput(spanRange, groupingMode, spanType)
  }

  /**
   * Move to the next time span range. Return false if cannot move
   *
   * @return true - if moved successfully
   */
  fun moveToNextSpanRange(): Boolean

  /**
   * Move to the prev time span range. Return false if cannot move
   *
   * @return true - if moved successfully
   */
  fun moveToPrevSpanRange(): Boolean

  /**
   * Check span range and return true if current span range has next span. It
   * means we can mark the configured span range as FETURE and enable or disable
   * some UI elements
   *
   * @return true - there is next valid span range
   */
  fun hasNextSpanRange(): Boolean

  /**
   * Check span range and return true if current span range has prev span. It
   * means we can enable or disable moveToPrev UI button
   *
   * @return true - there is prev valid span range
   */
  fun hasPrevSpanRange(): Boolean

  /**
   * Set custom timestamp of the controller that it should use for calculating
   * instance of [TimeSpanRange]
   *
   * @param value - value of the custom timestamp
   */
  fun setCustomTimestamp(value: Long)

  /**
   * Reset custom timestamp of the controller
   */
  fun resetCustomTimestamp()

  /**
   * Return displabale text (formatted) for [TimeSpanRange] of this
   * controller
   */
  fun formatSpanRange(): CharSequence?

  /**
   * Int representing the month of the year. By default, Calendar.MONTH is zero-based.
   */
  val month: Int
}
