/*
 * Represents one of two insights display modes, graph or list, and feeds both forms of the same
 * check-ins to its owner. loadItems drops null check-ins, runs the rest through a graph mapper and
 * a list mapper, and hands each result to the GraphOrListStateOwner. create picks GraphState or
 * ListState from the type.
 */
package com.tellalio.android.argus.insights

import com.tellalio.android.argus.api.model.CheckIn
import com.tellalio.android.argus.utils.span_range.SpanType
import com.tellalio.android.argus.utils.span_range.TimeSpanFilteringInput

abstract class GraphOrListState(
    val type: GraphOrListStateType,
    protected val owner: GraphOrListStateOwner
) {
    /**
     * Each state instance builds its own pair of mappers.
     */
    private val insightsItemsMapper: InsightsListItemsMapper =
        InsightsListItemsMapperImpl()
    private val insightsGraphItemsMapper: InsightsGraphItemsMapper =
        InsightsGraphItemsMapperImpl()

    fun loadItems(
        checkIns: List<CheckIn?>,
        filteringData: TimeSpanFilteringInput,
        units: String
    ) {
        // Both forms are loaded whatever this state's type is, graph first and then list; units
        // only reach the list mapping.
        loadGraphItems(checkIns, filteringData)
        loadListItems(checkIns, filteringData, units)
    }

    private fun loadGraphItems(
        checkIns: List<CheckIn?>,
        filteringData: TimeSpanFilteringInput
    ) {
        val groupingMode = filteringData.groupingMode
        val spanType: SpanType = filteringData.spanType
        val insightGraphItems = insightsGraphItemsMapper.map(
            checkIns.filterNotNull(),
            groupingMode, spanType
        )
        owner.loadGraphItems(insightGraphItems, filteringData)
    }

    private fun loadListItems(
        checkIns: List<CheckIn?>,
        filteringData: TimeSpanFilteringInput,
        units: String
    ) {
        val groupingMode = filteringData.groupingMode
        val spanType: SpanType = filteringData.spanType
        val insightListItems: List<InsightListItem> = insightsItemsMapper.map(
            checkIns.filterNotNull(), groupingMode,
            spanType, units
        )
        owner.loadListItems(insightListItems)
    }

    /**
     * Left to each subclass to set itself up.
     */
    abstract fun init()

    companion object {
        private const val LOG_TAG = "GraphOrListState"

        fun create(type: GraphOrListStateType, owner: GraphOrListStateOwner): GraphOrListState {
            // The when is exhaustive over the enum, so a new type needs a branch here or this
            // stops compiling.
            return when (type) {
                GraphOrListStateType.GRAPH -> GraphState(owner)
                GraphOrListStateType.LIST -> ListState(owner)
            }
        }
    }
}
