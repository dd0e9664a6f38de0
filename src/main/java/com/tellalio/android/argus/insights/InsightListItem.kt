/*
 * Base row for the insights list; type defaults to INSIGHT_ITEM and becomes the adapter's view
 * type.
 */
package com.tellalio.android.argus.insights

import com.tellalio.android.argus.utils.span_range.SpanType

import java.util.Date

open class InsightListItem (val title: String, val subtitle: String, val spanType: SpanType, val date: Date, val type: Int = InsightListItemType.INSIGHT_ITEM)
