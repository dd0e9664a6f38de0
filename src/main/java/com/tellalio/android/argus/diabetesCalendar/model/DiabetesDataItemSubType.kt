package com.tellalio.android.argus.diabetesCalendar.model

/**
 * NONE is 0 and is the default subtype in BaseDiabetesDataItem; the other values run from 1 to 6.
 */
enum class DiabetesDataItemSubType(val value:Int) {
    /*
     * Default value, we can use this value for all items which don't have subType
     */
    NONE(0),

    /*
     * Data item with glucose display
     */
    GLUCOSE(1),

    /*
     * Data item with calorie consumed (food) display
     */
    CONSUMED_CALORIES(2),

    /*
     * Data item with blood pressure display
     */
    BLOOD_PRESSURE(3),

    /*
     * Data item with medicine display
     */
    MEDICINE(4),

    /*
     * Data item with steps display
     */
    STEPS(5),

    /*
     * Data item with heart rate display
     */
    HEART_RATE(6)
}
