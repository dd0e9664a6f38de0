/*
 * Reports whether the user is not on a first install and has, according to the stored preferences,
 * created an account or logged in. Both flags are logged at debug level before they are combined.
 */
package com.tellalio.android.argus.profile

import com.tellalio.android.BaseApplication
import com.tellalio.android.argus.preferences.ProjectPreferences
import com.tellalio.android.argus.preferences.ProjectPreferencesImpl
import com.tellalio.android.argus.utils.Log

class LegacyUserAndCreatedAnAccountUseCaseImpl(
    val app: BaseApplication
) : LegacyUserAndCreatedAnAccountUseCase {

    companion object {
        private val LOG_TAG: String = "LegacyUserAndCreatedAnAccountUseCaseImpl"
    }

    val prefs: ProjectPreferences = ProjectPreferencesImpl()

    override fun isUserLegacyAndCreatedAnAccount(): Boolean {
        val isUserLegacy = !app.isFirstInstall
        val isUserCreatedAnAccount = prefs.isUserCreatedAnAccountOrLoggedIn
        Log.d(LOG_TAG, "isUserLegacy = $isUserLegacy, is userCreatedAnAccount = $isUserCreatedAnAccount")
        // Both conditions must hold, so a first install returns false whatever the preference
        // says.
        return isUserLegacy && isUserCreatedAnAccount
    }

}
