package com.tellalio.android.argus.insights

import com.tellalio.android.argus.api.model.ICheckIn
import com.tellalio.android.argus.check_ins.CheckInsCursor
import com.tellalio.android.argus.check_ins.readCheckIns
import com.tellalio.android.argus.utils.span_range.SpanType

/**
 * Maps check-ins, directly or read from a [CheckInsCursor],
 * to [InsightListItem]s.
 */
interface InsightsListItemsMapper {

    /**
     * Reads check-ins from the provided [cursor] (an empty
     * list if it's null) and then maps
     * them to the [InsightListItem]'s
     */
    fun readAndMap(
        cursor: CheckInsCursor?,
        groupingMode: CheckInsGroupingMode = NoneGroupingMode(),
        spanType: SpanType = SpanType.YEAR,
        units: String,
    ): List<InsightListItem> {
        // A null cursor yields an empty list, and map is still called with it.
        val items = cursor?.readCheckIns().orEmpty()
        return map(items, groupingMode, spanType, units)
    }

    /**
     * units has no default and follows defaulted parameters, so callers using the defaults must
     * pass it by name.
     */
    fun map(
        items: Collection<ICheckIn>,
        groupingMode: CheckInsGroupingMode = NoneGroupingMode(),
        spanType: SpanType = SpanType.YEAR,
        units: String,
    ): List<InsightListItem>
}
