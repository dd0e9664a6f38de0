package com.tellalio.android.argus.authentication

import com.fasterxml.jackson.databind.node.ObjectNode
import com.tellalio.android.argus.api.API
import com.tellalio.android.argus.api.APIException
import com.tellalio.android.argus.api.model.UserProfile
import com.tellalio.android.argus.api.request.APIRequest
import com.tellalio.android.argus.utils.Log
import com.tellalio.android.argus.utils.ObjectMapperProvider

import android.os.Looper
import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.subjects.BehaviorSubject

/**
 * The one store of the user's profile, signed in or not. It keeps the profile as its JSON tree, in
 * memory and in the profile file ([UserProfileManager.getLoggedUserProfileFile], Smile), hands out
 * one profile object until the next store (so a change one caller makes to it, such as the goal
 * cache's, is in what the next caller stores), publishes every change, and uploads changes of a signed-in user
 * ([UserProfileSyncService]). Java reaches it through [INSTANCE].
 */
object TestProfileRepositoryImpl {
    private const val LOG_TAG = "TestProfileRepositoryImpl"

    private val lock = Any()
    private var stored: ObjectNode? = null
    private var handedOut: UserProfile? = null
    @Volatile
    private var published = 0L
    private val changes: BehaviorSubject<UserProfile> = BehaviorSubject.create()

    private val json get() = ObjectMapperProvider.getSharedJsonInstance()

    /**
     * The current profile; an empty one before anything was stored.
     */
    fun getUser(): Single<UserProfile> = Single.fromCallable { currentProfile() }

    /**
     * Same as [getUser], for Kotlin callers reading it as a property.
     */
    val user: Single<UserProfile>
        @JvmName("userSingle") get() = getUser()

    /**
     * The current profile now, then each changed one.
     */
    fun userProfileChanges(): Observable<UserProfile> {
        synchronized(lock) {
            if (!changes.hasValue()) {
                changes.onNext(currentProfile())
            }
        }
        return changes
    }

    /**
     * As [userProfileChanges], while a user is signed in.
     */
    fun loggedUserProfileChanges(): Observable<UserProfile> =
            userProfileChanges().filter { SessionController.isUserLoggedIn() }

    @JvmOverloads
    fun updateUser(user: UserProfile?, instant: Boolean = false) = updateUser(user, false, instant)

    /**
     * Stores the values [user] holds (null ones leave the stored values as they are), publishes the
     * result, and unless [offlineOnly], uploads it for a signed-in user ([instant]: now, not after
     * the usual delay). A null [user] clears the profile.
     */
    fun updateUser(user: UserProfile?, offlineOnly: Boolean, instant: Boolean) {
        val merged: UserProfile
        synchronized(lock) {
            val tree = if (user == null) json.createObjectNode() else {
                val base = load().deepCopy()
                base.setAll<ObjectNode>(json.valueToTree<ObjectNode>(user))
                base
            }
            val changed = tree != load()
            save(tree)
            merged = toProfile(tree)
            if (changed) publish(toProfile(tree))
        }
        if (user != null && !offlineOnly && SessionController.isUserLoggedIn()) {
            UserProfileSyncService.start(merged, instant)
        }
    }

    fun updateUserAsync(user: UserProfile, instant: Boolean): Completable =
            Completable.fromAction { updateUser(user, instant) }

    /**
     * Replaces the stored profile with the server's copy of the signed-in user's.
     */
    fun refresh() {
        val session = SessionController.getDefaultSession() ?: return
        API.getInstance().asyncCallRequest(UserProfileRequest(session), object : API.OnAPIAsyncResponse<UserProfile> {
            override fun onAPIRequestSuccess(request: APIRequest<UserProfile>?, result: UserProfile?) {
                if (result != null) {
                    updateUser(result, true, false)
                }
            }

            override fun onAPIRequestFailure(request: APIRequest<UserProfile>?, exception: APIException?) {
                Log.e(LOG_TAG, "Could not refresh the user profile", exception)
            }
        })
    }

    /**
     * Forgets the signed-in user's profile and any upload still waiting; observers get an empty
     * profile.
     */
    fun signOut() {
        UserProfileSyncService.cancelAllRequests()
        synchronized(lock) {
            val empty = json.createObjectNode()
            save(empty)
            publish(toProfile(empty))
        }
    }

    /** Observers get changes on the main thread (screens show them), also when a worker thread stored them. */
    private fun publish(profile: UserProfile) {
        val generation = ++published
        if (Looper.myLooper() == Looper.getMainLooper()) changes.onNext(profile)
        else AndroidSchedulers.mainThread().scheduleDirect { if (generation == published) changes.onNext(profile) }
    }

    private fun currentProfile(): UserProfile = synchronized(lock) { handedOut ?: toProfile(load()).also { handedOut = it } }

    private fun toProfile(tree: ObjectNode): UserProfile = json.treeToValue(tree, UserProfile::class.java)

    private fun load(): ObjectNode {
        stored?.let { return it }
        var tree: ObjectNode = json.createObjectNode()
        val file = UserProfileManager.getLoggedUserProfileFile()
        if (file != null && file.length() > 0) {
            try {
                val read = ObjectMapperProvider.getSharedSmileInstance().readTree(file)
                if (read is ObjectNode) {
                    tree = read
                }
            } catch (t: Throwable) {
                Log.e(LOG_TAG, "Could not read the stored user profile", t)
            }
        }
        stored = tree
        return tree
    }

    private fun save(tree: ObjectNode) {
        stored = tree
        handedOut = null
        val file = UserProfileManager.getLoggedUserProfileFile() ?: return
        try {
            ObjectMapperProvider.getSharedSmileInstance().writeValue(file, tree)
        } catch (t: Throwable) {
            Log.e(LOG_TAG, "Could not store the user profile", t)
        }
    }
}
