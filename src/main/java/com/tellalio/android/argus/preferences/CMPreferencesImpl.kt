/*
 * Keeps the calories setup completed flag in the private "IHR_Preferences" file, reading false
 * until setCaloriesSetupCompleted stores a value.
 */
package com.tellalio.android.argus.preferences

import android.content.Context
import android.content.SharedPreferences
import com.tellalio.android.argus.utils.AppContextProvider

internal class CMPreferencesImpl(context: Context = AppContextProvider.getContext()) : CMPreferences {

    /**
     * Opened once at construction; the default parameter takes AppContextProvider's context.
     */
    private val prefs: SharedPreferences = context.getSharedPreferences("IHR_Preferences", Context.MODE_PRIVATE)

    /**
     * Put and apply are chained on the same Editor from one edit() call.
     */
    override fun setCaloriesSetupCompleted(value: Boolean) = edit().putBoolean(CALORIE_SETUP_COMPLETED_KEY, value).apply()

    override val isCaloriesSetupCompleted: Boolean
        get() = prefs.getBoolean(CALORIE_SETUP_COMPLETED_KEY, false)

    private fun edit() = prefs.edit()

    companion object {
        private const val CALORIE_SETUP_COMPLETED_KEY = "CALORIE_SETUP_COMPLETED_KEY"
    }
}
