/*
 * Default step-counting settings behaviour for the activity, used when the app's own sync service
 * is involved. Binding to `CheckInsSyncService` delivers a binder; the callback then updates the
 * profile weight from the service and tells the activity that user loading has finished. Settings
 * changes are saved to shared preferences and announced to the service through broadcasts.
 * `bindService` and `cleanUpService` share one connection object, so unbinding applies to the
 * binding made here.
 */
package com.tellalio.android.argus.settings.stepcounting

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import com.tellalio.android.argus.R
import com.tellalio.android.argus.check_ins.sync.CheckInsSyncService
import com.tellalio.android.argus.check_ins.sync.CheckInsSyncServiceBinder
import com.tellalio.android.argus.preferences.SharedPreferencesHelper
import com.tellalio.android.argus.settings.SettingsFragment
import com.tellalio.android.argus.settings.StepSettingsHelper

class DefaultState(activity: StepCountingSettingsActivity) : State(activity) {

    /**
     * Null until `onServiceConnected` runs; it is never cleared on disconnect.
     */
    private var checkInsSyncServiceBinder: CheckInsSyncServiceBinder? = null
    private val serviceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            checkInsSyncServiceBinder = service as CheckInsSyncServiceBinder
            activity.settingsHelper!!.userProfile
            // Requires `settingsHelper` to be set on the activity before the service connects,
            // otherwise the `!!` throws.
            activity.settingsHelper!!.updateProfileWeight(checkInsSyncServiceBinder!!.service)
            activity.onUserLoadingFinished()
        }

        override fun onServiceDisconnected(name: ComponentName) {
        }
    }

    fun addStepCounterOption(stepClient: SettingsFragment) {
        // Passes the stored Google Fit choice so the option shows the saved setting.
        activity.settingsHelper!!.addStepCounterOption(stepClient, SharedPreferencesHelper.getUseGoogleFit())
    }

    override fun addStepCounterClientOption() {
        // Nothing is added when the activity has no fragment with this id.
        activity.getFragmentById(R.id.fragment_settings_pedometer_option)?.let { addStepCounterOption(it) }
    }

    override fun cleanUpService() {
        // Android throws IllegalArgumentException if this connection was never bound, so this must
        // follow `bindService`.
        activity.unbindService(serviceConnection)
    }

    override fun sendStepCountingToggledBroadcast() {
        activity.sendBroadcast(Intent("com.tellalio.android.argus.service_step_counting_toggled"))
    }

    override fun bindService() {
        val serviceIntent = Intent(activity, CheckInsSyncService::class.java)
        activity.bindService(
            serviceIntent,
            serviceConnection,
            Context.BIND_AUTO_CREATE or Context.BIND_ABOVE_CLIENT or Context.BIND_IMPORTANT
        )
    }

    override fun onGoogleFitActivated() {
        // Super saves `useGoogleFit` as true before the method-changed broadcast announces Google
        // Fit.
        super.onGoogleFitActivated()
        val intent = Intent("com.tellalio.android.argus.service_step_counting_method_changed")
        intent.putExtra("googleFit", true)
        activity.sendBroadcast(intent)
    }

    /**
     * A true value hands off to the activity to activate Google Fit. A false value marks
     * `googleFitFromSettings` only if Google Fit was in use or closed before, broadcasts the
     * method change without an extra, and then stores false.
     */
    override fun handleStepCounterChange(useGoogleFit: Boolean) {
        if (useGoogleFit) {
            activity.activateGoogleFit()
        } else {
            val googleFitFromSettings =
                SharedPreferencesHelper.getGoogleFitClose() || SharedPreferencesHelper.getUseGoogleFit()
            if (googleFitFromSettings) {
                SharedPreferencesHelper.setGoogleFitFromSettings(true)
            }
            activity.sendBroadcast(Intent("com.tellalio.android.argus.service_step_counting_method_changed"))
            SharedPreferencesHelper.setUseGoogleFit(useGoogleFit)
        }
    }

    override fun handleShowNotificationChange(showNotification: Boolean) {
        // The setting is saved before the broadcast carries the new visibility.
        StepSettingsHelper.setStepCountingNotificationEnabled(showNotification)
        val intent = Intent("com.tellalio.android.argus.service_step_notification_visibility_changed")
        intent.putExtra("notificationVisible", showNotification)
        activity.sendBroadcast(intent)
    }
}
