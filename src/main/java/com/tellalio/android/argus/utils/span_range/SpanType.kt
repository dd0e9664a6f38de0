package com.tellalio.android.argus.utils.span_range

/**
 * Defines the time span type of the statistics
 */
enum class SpanType {
  /**
   * Each constant maps to one controller in TimeSpanRangeControllerFactory.
   */
  DAY,
  WEEK,
  MONTH,
  YEAR
}
