/*
 * Tracks one shared resting heart-rate logging flow that is started from the calendar. start marks
 * the flow active and switches the owner to the heart-rate screen. startMeasurement marks a
 * reading pending and asks the fragment to begin. onMeasured moves to the plan tab and clears both
 * flags. While the flow is active, provideTags offers the resting tag, and onTagsSelected flags
 * the check-in for diabetes goals by whether that tag was picked.
 */
package com.tellalio.android.instantheartrate.restingHeartRateLogging

import com.tellalio.android.argus.api.model.CheckIn
import com.tellalio.android.argus.main_menu.diabetesCalendar.restingHeartRateLogging.RestingHeartRateOwner
import com.tellalio.android.argus.utils.Log
import com.tellalio.android.instantheartrate.InstantHeartRateFragment

class CalendarRestingHeartRateLoggingUseCase private constructor() {

    private val LOG_TAG = "CalendarRestingHeartRateLoggingUseCase"

    var isStarted = false
    /**
     * Set only by startMeasurement; start, end and onMeasured all clear it.
     */
    var isMeasurementPending = false

    fun start(owner: RestingHeartRateOwner) {
        Log.d(LOG_TAG, "start")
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

    fun onMeasured(owner: RestingHeartRateOwner) {
        Log.d(LOG_TAG, "onMeasured")
        isMeasurementPending = false
        owner.switchToPlanTab()
        end()
    }

    fun onTagsSelected(serverTags: List<String>, checkIn: CheckIn) {
        Log.d(LOG_TAG, "onTagsSelected")
        if (isTagNotSelected(serverTags)) {
            onTagNotSelected(checkIn)
        } else {
            onTagSelected(checkIn)
        }
    }

    private fun onTagSelected(checkIn: CheckIn) {
        Log.d(LOG_TAG, "onTagSelected")
        checkIn.setProperty("ignored_by_diabetes_goals", false)
    }

    private fun onTagNotSelected(checkIn: CheckIn) {
        Log.d(LOG_TAG, "onTagNotSelected")
        checkIn.setProperty("ignored_by_diabetes_goals", true)
        // Dropping the tag ends the flow, so later provideTags calls return an empty list.
        end()
    }

    private fun isTagNotSelected(serverTags: List<String>): Boolean {
        // Matching ignores case, so "Resting" counts as selected, while an empty list counts as
        // not selected.
        return !(serverTags.any { it.equals(TAG_TO_SELECT, ignoreCase = true) })
    }

    fun provideTags(): List<String> = if (isStarted) { listOf(TAG_TO_SELECT) } else { emptyList() }

    companion object {

        const val TAG_TO_SELECT = "resting"

        @Volatile
        private var instance: CalendarRestingHeartRateLoggingUseCase? = null

        @JvmStatic
        fun getInstance(): CalendarRestingHeartRateLoggingUseCase {
            // The outer check skips the lock once the instance exists. The inner check stops two
            // threads that both saw null from each creating an instance.
            if (instance == null) {
                synchronized(this) {
                    if (instance == null) {
                        instance = CalendarRestingHeartRateLoggingUseCase()
                    }
                }
            }
            return instance!!
        }

    }

}
