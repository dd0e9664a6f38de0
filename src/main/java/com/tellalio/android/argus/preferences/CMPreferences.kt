/*
 * Contract for reading and setting whether the calories setup is completed.
 */
package com.tellalio.android.argus.preferences

interface CMPreferences {
    fun setCaloriesSetupCompleted(value: Boolean)

    val isCaloriesSetupCompleted: Boolean
}
