/*
 * Opens the premium starter-kit screen on app launch for a non-premium user who has not started
 * authentication, and sets a preference flag first so that later calls skip it.
 */
package com.tellalio.android.instantheartrate.utils

import android.content.Context
import com.tellalio.android.argus.events.CleverTapEventsLogger
import com.tellalio.android.argus.preferences.IHRPreferences
import com.tellalio.android.instantheartrate.activity.UpgradeStarterKitActivity

object ShowPremiumStarterScreenUseCase {
    fun showStarterKit(
        context: Context?, onLaunch: Boolean, authenticationStarted: Boolean,
        preferencesService: IHRPreferences, isPremium: Boolean,
    ) {
        if (!preferencesService.isPremiumKit && onLaunch && !isPremium && !authenticationStarted) {
            preferencesService.isPremiumKit = true
            CleverTapEventsLogger().logEvent("Onboarding - Starter Kit Open")
            // The context must be non-null whenever this branch runs.
            UpgradeStarterKitActivity.start(context!!)
        }

    }
}
