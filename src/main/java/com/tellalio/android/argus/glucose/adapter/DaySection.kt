package com.tellalio.android.argus.glucose.adapter

import com.tellalio.android.argus.addmulticheckin.ui.CheckInItem
import com.tellalio.android.argus.api.model.ICheckIn

import java.text.ParseException

class DaySection(val date: String, val items: MutableList<CheckInItem>) {

    @JvmField
    var dateLong: Long

    /**
     * This list is rebuilt from items on every read. A day's food check-in gives a row for each food
     * or meal, and is listed once.
     */
    val checkIns: List<ICheckIn>
        get() = items.map { it.checkIn }.distinct()

    /**
     * An unparseable date makes construction fail, so every DaySection has a valid dateLong in
     * epoch milliseconds.
     */
    init {
        try {
            this.dateLong = CheckinViewItemsGenerator.format.parse(date).time
        } catch (e: ParseException) {
            throw RuntimeException(e)
        }

    }

    override fun toString(): String {
        return "DaySection{" +
                "date='" + date + '\''.toString() +
                ", checkIns=" + items +
                '}'.toString()
    }
}
