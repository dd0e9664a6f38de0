package com.tellalio.android.argus.main_menu.diabetesCalendar.restingHeartRateLogging

/**
 * Implemented by the screen host that can start resting heart rate scanning and switch tabs.
 */
interface RestingHeartRateOwner {

    /**
     * Start the resting heart rate scanning process.
     */
    fun startRestingHeartRateLoggingFromCalendar()

    /**
     * Switches to the Plan tab.
     */
    fun switchToPlanTab()

    /**
     * Switches to main Instant Heart rate tab.
     */
    fun switchToInstantHeartRateMainFragment()
}
