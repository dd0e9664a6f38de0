/*
 * Keeps the computed maximum and resting heart rates for observers on the settings screen. Each
 * change handler writes one input onto the given UserProfile and then recomputes both rates, so
 * the write must come before the recalculation.
 */
package com.tellalio.android.argus.settings

import android.app.Application

import androidx.lifecycle.MutableLiveData

import com.tellalio.android.argus.api.model.UserProfile
import com.tellalio.android.argus.api.model.calculateMaxHR
import com.tellalio.android.argus.api.model.calculateRestingHR
import com.tellalio.android.argus.utils.framework.DisposableViewModel

import java.util.Date

class SettingsActivityViewModel(application: Application) : DisposableViewModel(application) {

    /**
     * These hold no value until the first change handler runs.
     */
    val maxHrLiveData = MutableLiveData<Double>()
    val restingHrLiveData = MutableLiveData<Double>()


    fun onBasedOnAgeChanged(user: UserProfile, isChecked: Boolean) {
        user.isBasedOnAgeEnabled = isChecked
        recalculateHR(user)
    }

    fun onRestingHRChanged(user: UserProfile, restingHR: Double) {
        user.restingHR = restingHR
        recalculateHR(user)
    }

    fun onMaxHRChanged(user: UserProfile, maxHR: Double) {
        user.maximumHR = maxHR
        recalculateHR(user)
    }

    fun onBirthdayDateChanged(user: UserProfile, date: Date?) {
        // A null date leaves both values unchanged. Otherwise the date is stored first, so the
        // age-based recalculation uses the new birthday.
        if (date != null) {
            user.birthday = date
            recalculateHR(user)
        }
    }

    /**
     * Both rates are recomputed after any single input changes. Setting LiveData.value must happen
     * on the main thread.
     */
    private fun recalculateHR(user: UserProfile) {
        maxHrLiveData.value = user.calculateMaxHR()
        restingHrLiveData.value = user.calculateRestingHR()
    }
}
