/*
 * Writes the user's id and email, and whether the user is premium, as warning-level log lines
 * under two fixed tags.
 */
package com.tellalio.android.argus.logs

import com.tellalio.android.argus.api.model.PremiumStatus
import com.tellalio.android.argus.api.model.UserProfile
import com.tellalio.android.argus.utils.Log

class UserProfileLoggerImpl : UserProfileLogger {

	override fun logUserProfile(userProfile: UserProfile) {
		Log.w(LOG_TAG, "User logged: " + "userID " + userProfile.id + ", email " + userProfile.email)
	}

	override fun logUserPremiumStatus(value: PremiumStatus?) {
		Log.w(PREMIUM_STATUS_LOG_TAG, "Current user is " + createPremiumStatusMessage(value) + ".")
	}

	private fun createPremiumStatusMessage(value: PremiumStatus?): String {
		// Any status that PremiumStatus.isPremium rejects, null included if it returns false for
		// it, is reported as "not premium".
		return if (PremiumStatus.isPremium(value)) "premium" else "not premium"
	}

	private companion object {
		private const val LOG_TAG = "USER_LOGGED"
		private const val PREMIUM_STATUS_LOG_TAG = "PREMIUM_STATUS_LOGGED"
	}
}
