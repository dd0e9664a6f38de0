/*
 * Shared constants: integer row types for date, header and set entries, plus matching string keys.
 */
package com.tellalio.android.argus.exercise

class Model {
    companion object {
        val DATE_TYPE = 0
        val HEADER_TYPE = 1
        val SET_TYPE = 2

        val date_KEY = "date"
        val HEADER_KEY = "header"
        val SET_KEY = "sets"
    }
}
