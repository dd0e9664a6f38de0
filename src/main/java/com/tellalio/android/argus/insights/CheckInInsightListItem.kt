/*
 * An InsightListItem that also carries its source check-in and tag strings, passing a fixed 1 as
 * the last constructor argument.
 */
package com.tellalio.android.argus.insights

import com.tellalio.android.argus.api.model.ICheckIn
import com.tellalio.android.argus.utils.span_range.SpanType
import java.util.Date

class CheckInInsightListItem(
  val checkIn: ICheckIn,
  val tags: List<String>,
  title: String,
  subtitle: String,
  spanType: SpanType,
  date: Date
) : InsightListItem(title, subtitle, spanType, date, 1)
