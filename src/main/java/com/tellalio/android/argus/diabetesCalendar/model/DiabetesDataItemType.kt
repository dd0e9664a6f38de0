package com.tellalio.android.argus.diabetesCalendar.model

/**
 * Values run from 1 to 6 and are never 0, unlike DiabetesDataItemSubType.
 */
enum class DiabetesDataItemType(val value:Int) {
    /*
     * Lesson entry for a day
     */
    LESSON(1),
    /*
     * Goal data item
     */
    GOAL(2),
    /*
     * Setup data item
     */
    SETUP(3),
    /*
     * Category header for several items
     */
    CATEGORY_HEADER(4),
    /*
     * Data item with details display
     */
    DETAILS(5),
    /*
     * Closing item
     */
    CLOSING(6)
}
