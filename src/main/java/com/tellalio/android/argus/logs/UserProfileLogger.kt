/*
 * Contract for writing a user's profile and premium status to the log.
 */
package com.tellalio.android.argus.logs

import com.tellalio.android.argus.api.model.PremiumStatus
import com.tellalio.android.argus.api.model.UserProfile

interface UserProfileLogger {

	fun logUserProfile(userProfile: UserProfile)

	fun logUserPremiumStatus(value: PremiumStatus?)
}
