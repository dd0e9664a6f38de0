/*
 * Turns diabetes calendar model items into the row wrappers the calendar list shows. map builds
 * the top-level rows, choosing a wrapper from each item's type and subtype and passing on the
 * context and whether a goal is set up. mapDetails builds the rows shown under an expanded item
 * and accepts only detail and closing items. Every output list keeps the input's order and length.
 */
package com.tellalio.android.argus.diabetesCalendar.adapter

import android.content.Context

import com.tellalio.android.argus.diabetesCalendar.model.ClosingItem
import com.tellalio.android.argus.diabetesCalendar.model.DetailsItem
import com.tellalio.android.argus.diabetesCalendar.model.DiabetesDataItem
import com.tellalio.android.argus.diabetesCalendar.model.DiabetesDataItemSubType
import com.tellalio.android.argus.diabetesCalendar.model.DiabetesDataItemType
import com.tellalio.android.argus.diabetesCalendar.model.ExpandableDiabetesDataItem
import com.tellalio.android.argus.diabetesCalendar.model.SubItem
import com.tellalio.android.argus.utils.AppContextProvider

interface DiabetesCalendarItemsMapper {
    fun map(items: List<DiabetesDataItem>, isGoalSetup: Boolean): List<DiabetesCalendarBaseItem>
    fun mapDetails(items: List<SubItem>): List<DiabetesCalendarBaseItem>
    fun mapDetail(it: DetailsItem): DiabetesCalendarDetailsItem

    /**
     * The context defaults to the one from AppContextProvider, so callers may leave it out; map
     * hands it to every plain and expandable row it builds.
     */
    class Default(val context: Context = AppContextProvider.getContext()) : DiabetesCalendarItemsMapper {
        override fun map(items: List<DiabetesDataItem>, isGoalSetup: Boolean): List<DiabetesCalendarBaseItem> {
            return items.map { map(context, it, isGoalSetup) }
        }

        override fun mapDetails(items: List<SubItem>): List<DiabetesCalendarBaseItem> {
            return items.map {
                // Any SubItem that is neither a DetailsItem nor a ClosingItem stops the whole
                // mapping with a RuntimeException, so no partial list is returned.
                when (it) {
                    is DetailsItem -> mapDetail(it)
                    is ClosingItem -> mapClosing(it)
                    else -> throw RuntimeException("Wrong item type")
                }
            }
        }

        override fun mapDetail(it: DetailsItem): DiabetesCalendarDetailsItem {
            return DiabetesCalendarDetailsItem(it)
        }

        private fun mapClosing(item: ClosingItem): DiabetesCalendarClosingItem {
            return DiabetesCalendarClosingItem(item)
        }

        private fun map(context: Context, item: DiabetesDataItem, isGoalSetUp: Boolean): DiabetesCalendarBaseItem {
            // Headers get only the item. Goal items with the MEDICINE subtype become expandable
            // rows. Every other goal, and every non-header type, becomes a plain row.
            return when (item.type) {
                DiabetesDataItemType.CATEGORY_HEADER -> DiabetesCalendarHeaderItem(item)
                DiabetesDataItemType.GOAL -> {
                    if (item.subType == DiabetesDataItemSubType.MEDICINE) {
                        // The cast requires medicine goal items to be ExpandableDiabetesDataItem
                        // instances; any other instance throws ClassCastException here.
                        DiabetesCalendarExpandableItem(context, item as ExpandableDiabetesDataItem, isGoalSetUp)
                    } else {
                        DiabetesCalendarItem(context, item, isGoalSetUp)
                    }
                }
                else -> {
                    DiabetesCalendarItem(context, item, isGoalSetUp)
                }
            }
        }
    }
}
