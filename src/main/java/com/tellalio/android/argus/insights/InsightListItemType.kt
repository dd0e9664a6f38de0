/*
 * Integer row kinds that items store and the adapter returns as view types.
 */
package com.tellalio.android.argus.insights

class InsightListItemType {
    companion object {
        const val INSIGHT_ITEM = 0
        const val CHECK_IN_INSIGHT_ITEM = 1
        const val GROUPED_CHECK_IN_INSIGHT_ITEM = 2
    }
}
