/*
 * Holds diabetes data items and judges whether their combined progress is complete.
 */
package com.tellalio.android.argus.diabetesCalendar.model

class DiabetesItemCategory(
    val items: List<DiabetesDataItem>
) {
    fun isProgressComplete(): Boolean {
        if (items.any { it.type == DiabetesDataItemType.SETUP }) {
            return false
        }
        // An empty filtered list makes all return true, so a group with no goals or lessons counts
        // as complete.
        return items
            .filter { it.type == DiabetesDataItemType.GOAL || it.type == DiabetesDataItemType.LESSON }
            .all { it.isProgressComplete }
    }

    override fun toString(): String {
        return "DiabetesItemCategory(items=$items)"
    }
}
