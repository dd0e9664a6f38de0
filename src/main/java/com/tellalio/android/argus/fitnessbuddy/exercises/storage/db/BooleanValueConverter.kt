/*
 * Maps stored text to a boolean: only "1" gives true, and null gives false.
 */
package com.tellalio.android.argus.fitnessbuddy.exercises.storage.db

class BooleanValueConverter {

    fun convertDBStringToBoolean(value: String?): Boolean {

        return value == "1"
    }

}
