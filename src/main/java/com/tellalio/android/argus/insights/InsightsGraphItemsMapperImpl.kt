/*
 * Turns check-ins into chart entries. The grouping mode first merges the check-ins into groups.
 * Every check-in in a group then becomes one entry, with its x value taken from the group's date
 * and its y value taken from the check-in's own value.
 */
package com.tellalio.android.argus.insights

import android.content.Context
import androidx.core.content.ContextCompat
import com.tellalio.android.argus.R
import com.tellalio.android.argus.api.model.ICheckIn
import com.tellalio.android.argus.utils.AppContextProvider
import com.tellalio.android.argus.utils.datetime.DateUtils
import com.tellalio.android.argus.utils.span_range.SpanType
import java.util.Date

/**
 * [InsightsGraphItemsMapper] implementation that groups the check-ins
 * and maps each of them to an [InsightGraphItem] whose x value
 * depends on the [SpanType].
 */
class InsightsGraphItemsMapperImpl(
    val context: Context = AppContextProvider.getContext(),
) : InsightsGraphItemsMapper {

    override fun map(
        items: Collection<ICheckIn>,
        groupingMode: CheckInsGroupingMode,
        spanType: SpanType,
    ): List<InsightGraphItem> {
        val groupedItems = groupingMode.group(items)
        // Loaded once and shared by every entry; the !! throws if the drawable cannot be loaded.
        val drawable = ContextCompat.getDrawable(context, R.drawable.chart_dot)!!
        return groupedItems.flatMap {
            // Computed once per group, so all check-ins of a group sit at the same x and differ
            // only by their y value.
            val createChartEntryXValueForSpanType = createChartEntryXValueForSpanType(spanType, it.date)

            it.checkIns.map {
                InsightGraphItem(
                    createChartEntryXValueForSpanType,
                    it.value.toFloat(),
                    drawable,
                    it
                )
            }
        }
    }

    /**
     * Picks the date part that matches the span, which must fall in the x range InsightsGraph sets
     * for that span, for example 0 to 11 for YEAR. This when covers every SpanType without an else
     * branch.
     */
    private fun createChartEntryXValueForSpanType(spanType: SpanType, date: Date) =
        when (spanType){
            SpanType.DAY -> DateUtils.getHourOfADay(date)
            SpanType.WEEK -> DateUtils.getWeekDay(date)
            SpanType.MONTH -> DateUtils.getMonthDay(date)
            SpanType.YEAR -> DateUtils.getMonth(date)
        }.toFloat()
}
