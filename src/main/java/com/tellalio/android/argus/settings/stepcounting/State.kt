/*
 * Base class for the step-counting settings activity's behaviour. Subclasses supply service
 * binding, broadcasts, option setup and change handling. This class provides the default title,
 * the visibility flags and the shared enable/disable flow, which saves the flag, updates the
 * client selector and starts the chosen step source.
 */
package com.tellalio.android.argus.settings.stepcounting

import com.tellalio.android.argus.R
import com.tellalio.android.argus.preferences.SharedPreferencesHelper
import com.tellalio.android.argus.settings.StepSettingsHelper
import com.tellalio.android.argus.utils.Log

abstract class State(protected val activity: StepCountingSettingsActivity) {

    abstract fun cleanUpService()

    abstract fun sendStepCountingToggledBroadcast()

    abstract fun bindService()

    /**
     * Lazy, so the string resource is read only when the title is first used.
     */
    open val stepCountingOptionTitle: String by lazy { activity.getString(R.string.activity_settings_step_counting) }

    /**
     * determines that the fragment of the SelectClientOption stays
     * invisible all the time
     */
    open val selectClientOptionStaysInvisible: Boolean = false

    open fun onGoogleFitActivated() {
        // Saves the Google Fit choice. Subclasses that override this call super to keep that step.
        SharedPreferencesHelper.setUseGoogleFit(true)
    }

    open fun onGoogleFitDeactivated() {
    }

    /**
     * Order: save the flag, broadcast only when enabling, enable or disable the client selector,
     * then start Google Fit or the step counter service to match the selected option. Disabling
     * only saves the flag and disables the selector; nothing is stopped here.
     */
    open fun onStepCountingToggled(enabled: Boolean) {
        Log.d("StepCountingSettings", "StepCounting enabled : $enabled")
        StepSettingsHelper.setStepCountingEnabled(enabled)
        if (enabled) {
            sendStepCountingToggledBroadcast()
        }
        activity.toggleSelectClientOptionEnabled(enabled)
        if (enabled && activity.isGoogleFitClientOptionSelected()) {
            activity.activateGoogleFit()
        } else if (enabled && !activity.isGoogleFitClientOptionSelected()) {
            activity.startStepCounterService()
        }
    }

    abstract fun addStepCounterClientOption()

    abstract fun handleStepCounterChange(useGoogleFit: Boolean)

    /**
     * determines that the notification option should be added to the fragment
     */
    open val shouldAddStepCountingNotificationOption: Boolean = true

    abstract fun handleShowNotificationChange(showNotification: Boolean)
}
