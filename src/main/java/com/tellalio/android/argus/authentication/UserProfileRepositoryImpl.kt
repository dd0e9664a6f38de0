/*
 * Implements UserProfileRepository by forwarding every call unchanged to
 * TestProfileRepositoryImpl, so this class holds no state of its own. The shorter updateUser
 * overloads are convenience forms that fill in default flags before delegating.
 */
package com.tellalio.android.argus.authentication

import com.tellalio.android.argus.api.model.UserProfile

import io.reactivex.Observable
import io.reactivex.Single

class UserProfileRepositoryImpl : UserProfileRepository {
    override fun getUser(): Single<UserProfile> = TestProfileRepositoryImpl.getUser()
    /**
     * The one-argument form is the same as calling the two-argument overload with instant set to
     * false.
     */
    override fun updateUser(user: UserProfile) = TestProfileRepositoryImpl.updateUser(user, false)
    override fun updateUser(user: UserProfile, instant: Boolean) = TestProfileRepositoryImpl.updateUser(user, instant)
    /**
     * Both flags are passed straight through; UserProfileSyncService calls the delegate with
     * offlineOnly and instant both true when applying a server copy.
     */
    override fun updateUser(user: UserProfile, offlineOnly: Boolean, instant: Boolean) = TestProfileRepositoryImpl.updateUser(user,offlineOnly,instant)
    override fun updateUserAsync(user: UserProfile, instant: Boolean) = TestProfileRepositoryImpl.updateUserAsync(user,instant)
    override fun userProfileChanges(): Observable<UserProfile> = TestProfileRepositoryImpl.userProfileChanges()
    override fun loggedUserProfileChanges(): Observable<UserProfile> = TestProfileRepositoryImpl.loggedUserProfileChanges()
    override fun refresh() = TestProfileRepositoryImpl.refresh()
    override fun signOut() = TestProfileRepositoryImpl.signOut()
}
