/*
 * Tracks one resting heart rate logging flow as a process-wide singleton. start opens the heart
 * rate screen through the owner, startMeasurement marks a reading as pending, and onMeasured
 * returns to the plan tab and resets both flags via end. onTagsSelected marks the check-in as
 * ignored by diabetes goals unless a "resting" tag is present, and ends the flow when it is
 * absent.
 */
package com.tellalio.android.argus.main_menu.diabetesCalendar.restingHeartRateLogging

import com.tellalio.android.argus.api.model.CheckIn
import com.tellalio.android.argus.utils.Log
import com.tellalio.android.instantheartrate.InstantHeartRateFragment

class CalendarRestingHeartRateLoggingUseCase private constructor() {
    var isStarted = false

    var isMeasurementPending = false

    fun start(owner: RestingHeartRateOwner) {
        isStarted = true
        isMeasurementPending = false
        owner.switchToInstantHeartRateMainFragment()
    }

    fun end() {
        Log.d(LOG_TAG, "end")
        isStarted = false
        isMeasurementPending = false
    }

    fun startMeasurement(heartRateFragment: InstantHeartRateFragment) {
        isMeasurementPending = true
        Log.d(LOG_TAG, "startMeasurementWithPermissions")
        heartRateFragment.startMeasurementWithPermissions()
    }

    fun onMeasured(owner: RestingHeartRateOwner){
        isMeasurementPending = false
        owner.switchToPlanTab()
        end()
    }

    /**
     * Matching is case-insensitive: ["Resting"] clears the ignore flag, while an empty list sets
     * it and ends the flow.
     */
    fun onTagsSelected(serverTags: List<String>, checkIn: CheckIn) {
        if (isTagNotSelected(serverTags)){
            onTagNotSelected(checkIn)
        }else{
            onTagSelected(checkIn)
        }
    }

    private fun onTagSelected(checkIn: CheckIn) {
        checkIn.setProperty("ignored_by_diabetes_goals", false)
    }

    private fun onTagNotSelected(checkIn: CheckIn) {
        checkIn.setProperty("ignored_by_diabetes_goals", true)
        end()
    }

    private fun isTagNotSelected(serverTags: List<String>) =
        !serverTags.any { it.equals(TAG_TO_SELECT, true) }

    companion object {
        @JvmField val TAG_TO_SELECT = "resting"

        private val LOG_TAG = CalendarRestingHeartRateLoggingUseCase::class.java
            .canonicalName

        @Volatile
        private var INSTANCE: CalendarRestingHeartRateLoggingUseCase? = null

        @JvmStatic
        fun getInstance(): CalendarRestingHeartRateLoggingUseCase {
            // Double-checked locking on the volatile field makes concurrent first calls create
            // only one instance.
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: CalendarRestingHeartRateLoggingUseCase()
                    .also { INSTANCE = it }
            }
        }
    }
}
