/*
 * A view model exposing three trial-related data maps; each call hands the work straight to AZB
 * and keeps no state of its own.
 */
package com.tellalio.android.argus.main_menu

import android.app.Application
import androidx.lifecycle.LifecycleObserver
import com.tellalio.android.argus.utils.AZB
import com.tellalio.android.argus.utils.framework.DisposableViewModel
import java.util.HashMap

class TrialViewModel(application: Application) : DisposableViewModel(application), LifecycleObserver {
    fun fetchLastChanceTrialData(): HashMap<String, Any> = AZB.getLastChanceTrial()
    fun fetchRegistrationGiftData(): HashMap<String, Any> = AZB.getRegistrationGift()
    fun fetchPremiumTrialFeatures(): HashMap<String, Any> = AZB.getPremiumTrialFeatures()
}
