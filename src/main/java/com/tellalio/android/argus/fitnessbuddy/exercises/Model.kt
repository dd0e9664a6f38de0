/*
 * Integer type codes and string keys for date, header and set entries, kept as constants.
 */
package com.tellalio.android.argus.fitnessbuddy.exercises

class Model {
    companion object {
        const val DATE_TYPE = 0
        const val HEADER_TYPE = 1
        const val SET_TYPE = 2

        const val HEADER_KEY = "header"
        const val SET_KEY = "sets"
        const val Date_KEY = "date"
    }
}
