/*
 * Lists the eight kinds of entry the logger distinguishes.
 */
package com.tellalio.android.argus.v3logger

enum class Type {
    GLUCOSE,
    MEDICINE,
    CARBS,
    EXERCISE,
    WEIGHT,
    A1C,
    BLOOD_PRESSURE,
    KETONES
}
