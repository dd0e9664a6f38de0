package com.tellalio.android.argus.authentication

import io.reactivex.Single

/**
 * This is implemented by AuthenticationServiceImpl through the authentication API.
 */
interface AuthenticationService {
    /**
     * Checks whether a user with the given email exists in our database
     * @param email
     */
    fun checkIfUserExists(email: String): Single<Boolean>
}
