/*
 * Step-counting settings for when Google Fit is the only step source. The title is swapped, the
 * client selector is kept hidden and the notification option is left out. The service and
 * broadcast hooks do nothing because no local service is bound. Turning counting on or off
 * activates or deactivates Google Fit, and the Google Fit step counter subscribes or unsubscribes
 * on an IO scheduler. Each subscription's disposable is registered as an activity detach action.
 */
package com.tellalio.android.argus.settings.stepcounting

import com.tellalio.android.argus.R
import com.tellalio.android.argus.googlefit.GoogleFitStepCounterImpl
import com.tellalio.android.argus.utils.ioCompletable
import com.tellalio.android.argus.utils.ioSingle
import com.tellalio.android.argus.utils.logOnError

class GoogleFitOnlyState(activity: StepCountingSettingsActivity) : State(activity) {

    /**
     * Lazy, so the string is read only on first access, after the activity exists.
     */
    override val stepCountingOptionTitle: String
            by lazy { activity.getString(R.string.activity_settings_google_fit_step_counting) }

    override val selectClientOptionStaysInvisible: Boolean
        get() = true

    override val shouldAddStepCountingNotificationOption: Boolean
        get() = false

    override fun addStepCounterClientOption() {
    }

    override fun cleanUpService() {
    }

    override fun sendStepCountingToggledBroadcast() {
    }

    override fun bindService() {
    }

    override fun handleStepCounterChange(useGoogleFit: Boolean) {
    }

    override fun handleShowNotificationChange(showNotification: Boolean) {
    }

    /**
     * Created once, on the first activation or deactivation, and reused for both.
     */
    private val stepCounterGoogleFit by lazy {
        GoogleFitStepCounterImpl(activity)
    }

    override fun onGoogleFitActivated() {
        super.onGoogleFitActivated()
        val subscribeSingle = stepCounterGoogleFit.subscribe(activity)
        val disposable = ioSingle(subscribeSingle)
            .subscribe({}, { logOnError(it) })
        // Disposing on detach drops the subscription if the activity goes away before the work
        // completes.
        activity.registerDetachAction {
            disposable.dispose()
        }
    }

    override fun onGoogleFitDeactivated() {
        // Does not call super, and leaves the stored `useGoogleFit` preference unchanged.
        val unsubscribeCompletable = stepCounterGoogleFit.unsubscribe()
        val disposable = ioCompletable(unsubscribeCompletable)
            .subscribe({}, { logOnError(it) })
        activity.registerDetachAction {
            disposable.dispose()
        }
    }

    override fun onStepCountingToggled(enabled: Boolean) {
        // When enabling with the Google Fit option selected, `activateGoogleFit` is called both by
        // super and by the branch below.
        super.onStepCountingToggled(enabled)
        if (enabled) {
            activity.activateGoogleFit()
        } else {
            activity.deactivateGoogleFit()
        }
    }
}
