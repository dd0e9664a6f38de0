/*
 * Implemented by the screen a GraphOrListState drives: it switches between views and receives
 * mapped graph and list items.
 */
package com.tellalio.android.argus.insights

import com.tellalio.android.argus.utils.span_range.TimeSpanFilteringInput

interface GraphOrListStateOwner {
    fun switchToGraphView()
    fun switchToListView()
    fun loadGraphItems(
        items: List<InsightGraphItem>,
        filteringData: TimeSpanFilteringInput
    )

    fun loadListItems(items: List<InsightListItem>)
}
