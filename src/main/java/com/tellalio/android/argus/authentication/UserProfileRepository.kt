package com.tellalio.android.argus.authentication

import com.tellalio.android.argus.api.model.UserProfile
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single

/**
 * Callers that need one snapshot use user; callers that track changes subscribe to
 * userProfileChanges or loggedUserProfileChanges.
 */
interface UserProfileRepository {
    /**
     * Returns an observable of the [UserProfile]
     * Every time the login status changes:
     * login:       immediately notifies with logged user object
     * logout:      immediately notifies with new [UserProfile] object with logged user attributes removed
     *
     * Every time a change of a user data is requested it will notify its observers.
     *
     * When this is used for the first time for the logged in or non-logged in state,
     * it will notify the observer with default [UserProfile] instance values. Thereafter it will exclusively notify its observers every time the data changes.
     */
    fun userProfileChanges(): Observable<UserProfile>

    /**
     * Returns an observable of the [UserProfile] of a logged user
     */
    fun loggedUserProfileChanges(): Observable<UserProfile>

    /**
     * @param user to set
     * @param offlineOnly if set only updates locally (and does not update on defaultServer yet)
     * @param instant whether this change was explicitly issued by user (if further resorting to the web server can be used)
     *
     * Use this function to update a certain [UserProfile] attributes.
     * Data that were present in the instance set on the input are all overwritten.
     * For other that are not present (e.g. Java [UNDEFINED] or Kotlin `null`)
     * do not change the old values.
     */
    fun updateUser(user: UserProfile, offlineOnly: Boolean = false, instant: Boolean = false)

    /**
     * Requests refresh from remote defaultServer. This should only be called on manual user request
     */
    fun refresh()

    /**
     * A call to updateUser(user) resolves to this declaration, because Kotlin prefers the overload
     * that needs no default arguments. Implementations must therefore give it its own meaning
     * rather than relying on the defaulted forms.
     */
    fun updateUser(user: UserProfile)

    /**
     * Shorthand for [.updateUser]
     */
    fun updateUser(user: UserProfile, instant: Boolean = false)

    /**
     * Asynchronous variant of [.updateUser]
     */
    fun updateUserAsync(user: UserProfile, instant: Boolean = false): Completable

    /**
     * Returns the current [UserProfile]
     */
    fun getUser(): Single<UserProfile>

    /**
     * Same as [getUser], for Kotlin callers reading it as a property.
     */
    val user: Single<UserProfile>
        @Suppress("INAPPLICABLE_JVM_NAME") @JvmName("userSingle") get() = getUser()

    /**
     * Log out
     */
    fun signOut()
}
