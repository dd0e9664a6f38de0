/*
 * Insight list row that carries one check-in; it is tagged GROUPED_CHECK_IN_INSIGHT_ITEM, and the
 * adapter sends its clicks to the grouped handler.
 */
package com.tellalio.android.argus.insights

import com.tellalio.android.argus.api.model.ICheckIn
import com.tellalio.android.argus.utils.span_range.SpanType

import java.util.Date

class GroupedCheckInInsightListItem(
    val checkIn: ICheckIn,
    title: String,
    subtitle: String,
    spanType: SpanType,
    date: Date
    ) : InsightListItem(title, subtitle, spanType, date, InsightListItemType.GROUPED_CHECK_IN_INSIGHT_ITEM)
