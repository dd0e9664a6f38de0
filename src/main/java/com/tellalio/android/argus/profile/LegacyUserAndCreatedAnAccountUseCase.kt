package com.tellalio.android.argus.profile

/**
 * Use case to determine if the user is
 * not first time user and has created an account
 */
interface LegacyUserAndCreatedAnAccountUseCase {

    /**
     * Returns true only when both conditions hold.
     */
    fun isUserLegacyAndCreatedAnAccount(): Boolean
}
