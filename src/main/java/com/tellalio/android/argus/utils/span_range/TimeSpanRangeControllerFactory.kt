package com.tellalio.android.argus.utils.span_range

/**
 * Factory for creating controllers based on the passed [SpanType]
 */
class TimeSpanRangeControllerFactory {
  companion object {
    /**
     * The when is exhaustive over SpanType, so a new constant will not compile until it is mapped
     * here.
     */
    @JvmStatic
    fun create(spanType: SpanType): TimeSpanRangeController = when (spanType) {
      SpanType.DAY -> DaySpanRangeController()
      SpanType.WEEK -> WeekSpanRangeController()
      SpanType.MONTH -> MonthSpanRangeController()
      SpanType.YEAR -> YearSpanRangeController()
    }
  }
}
