package com.tellalio.android.argus.utils.span_range

import com.tellalio.android.argus.insights.CheckInsGroupingMode

/**
 * Data class that holds all of the necessary data about our filtered period of time.
 */
/**
 * @suppress
 */
data class TimeSpanFilteringInput(
        val spanRange: TimeSpanRange,
        val groupingMode: CheckInsGroupingMode,
        val spanType: SpanType
) {
  /**
   * Delegates to spanRange. Null when the range has no start.
   */
  val fromTimestamp: Long?
    get() = spanRange.fromTimestamp

  val toTimestamp: Long?
    get() = spanRange.toTimestamp
}
