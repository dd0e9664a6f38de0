package com.tellalio.android.argus.insights

import com.tellalio.android.argus.api.model.ICheckIn
import com.tellalio.android.argus.utils.span_range.SpanType

/**
 * Maps check-ins to the entries of the chart in [InsightsGraph].
 */
interface InsightsGraphItemsMapper {

    /**
     * Implementations inherit these defaults, no grouping and YEAR, and cannot declare their own.
     */
    fun map(
        items: Collection<ICheckIn>,
        groupingMode: CheckInsGroupingMode = NoneGroupingMode(),
        spanType: SpanType = SpanType.YEAR,
    ): List<InsightGraphItem>

}
