/*
 * Categories that group calendar data items, each with a number.
 */
package com.tellalio.android.argus.diabetesCalendar.model

enum class DiabetesDataItemCategory(val value:Int) {
    WEEK(1),
    WEEKLY_GOAL(2)
}
