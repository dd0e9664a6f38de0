package com.tellalio.android.argus.diabetesCalendar.model

import org.threeten.bp.LocalDate

/**
 * Representation of diabetes calendar day, with category and corresponding items for this day
 */
class DiabetesCalendarDay(
    val date: LocalDate,
    /*
     * Categories for this day
     */
    val categories: List<DiabetesItemCategory>) {
    /**
     * True if all categories are complete
     */
    val isCompleted: Boolean = categories.all { it.isProgressComplete() }

    override fun toString(): String {
        return "DiabetesCalendarDay(date=$date, categories=$categories)"
    }

    companion object {
        /**
         * Returns the first day matching the date, or null if there is none; later duplicates are
         * ignored.
         */
        fun getByDate(days: List<DiabetesCalendarDay>, date: LocalDate) = days.firstOrNull { it.date == date }
    }
}
