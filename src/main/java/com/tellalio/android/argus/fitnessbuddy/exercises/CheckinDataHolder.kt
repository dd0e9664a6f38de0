package com.tellalio.android.argus.fitnessbuddy.exercises

/**
 * Holds the check-ins provider shared by the exercise screens.
 */
object CheckinDataHolder {

    /**
     * Must be assigned before the first read, or access throws.
     */
    lateinit var provider: GetCheckins
}
