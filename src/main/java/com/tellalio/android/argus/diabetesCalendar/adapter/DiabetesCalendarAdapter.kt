/*
 * Adapter for calendar items whose loadData replaces everything shown: it clears the list, then
 * inserts the new items from position 0.
 */
package com.tellalio.android.argus.diabetesCalendar.adapter

import eu.davidea.flexibleadapter.FlexibleAdapter

class DiabetesCalendarAdapter : FlexibleAdapter<DiabetesCalendarBaseItem>(listOf()) {

    fun loadData(data : List<DiabetesCalendarBaseItem>) {
        clear()
        addItems(0, data)
    }

}
