/*
 * View types that tell each check-in row kind apart, one constant per kind of row.
 */
package com.tellalio.android.argus.addmulticheckin.ui

enum class CheckInItemViewType {
    STEPS_ITEM,
    WEIGHT_ITEM,
    GLUCOSE_ITEM,
    MEDICINE_ITEM,
    BLOOD_PRESSURE_ITEM,
    VALUE_CHECKIN_ITEM,
    A1C_ITEM,
    CONSUMED_CALORIES_ITEM,
    FOOD_ITEM,
    MULTI_FOOD_ITEM,
    KETONES_ITEM;
}
