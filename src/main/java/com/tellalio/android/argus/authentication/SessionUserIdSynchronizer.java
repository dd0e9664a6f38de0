package com.tellalio.android.argus.authentication;

import com.tellalio.android.argus.api.model.Session;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.utils.Log;
import com.tellalio.android.argus.utils.Observer;
import com.tellalio.android.argus.utils.TextUtils;

/**
 * A helper class which synchronizes the user IDs stored in user profile and user session.
 *
 */
public class SessionUserIdSynchronizer
{
    private static final String LOG_TAG = "SessionUserIdSynchronizer";

    private static SessionUserIdSynchronizer mInstance = new SessionUserIdSynchronizer();

    /**
     * The session observer - adds to the local session the user ID from the local user profile, or vice versa
     */
    static final Observer<Session> SESSION_OBSERVER = (observable, session) -> {
        // Synchronization runs only when the repository emits a profile, not at the moment of the
        // session change.
        TestProfileRepositoryImpl.INSTANCE.getUser().subscribe(profile -> {
            Log.d(LOG_TAG, "Session observer triggers user ID synchronization");
            mInstance.synchronizeUserId(session, profile);
        });
    };

    /**
     * The user profile observer - adds to the local user profile the user ID from the local session, or vice versa
     */
    static final Observer<UserProfile> PROFILE_OBSERVER = (observable, profile) -> {
        Log.d(LOG_TAG, "Profile observer triggers user ID synchronization");
        // Reading the default session here may first load it from preferences.
        mInstance.synchronizeUserId(SessionController.getDefaultSession(), profile);
    };

    private SessionUserIdSynchronizer()
    {
        // Don't allow external instantiation.
    }

    /**
     * Ensures that the user session and user profile have user IDs synchronized. If only one of them has a user ID,
     * it is copied to the other one. If both have different user IDs, the mismatch is only logged.
     *
     * @param session a local user session or a session freshly retrieved from the backend, which user ID needs to be synchronized
     *                with the given user profile model
     * @param profile a local user profile model or a freshly downloaded one, which user ID needs to be synchronized with the given
     *                session model
     */
    public synchronized void synchronizeUserId(Session session, UserProfile profile)
    {
        String sessionUserId = session != null ? session.getUserId() : null;
        String profileUserId = profile != null ? profile.getId() : null;
        // An empty string counts as having no user ID.
        boolean isSetUserIdInSession = !TextUtils.isEmpty(sessionUserId);
        boolean isSetUserIdInProfile = !TextUtils.isEmpty(profileUserId);

        if (!isSetUserIdInSession && !isSetUserIdInProfile) {
            Log.d(LOG_TAG, "Neither session nor user profile have any user ID - no data to synchronize");
            return;
        }
        if (isSetUserIdInSession && isSetUserIdInProfile) {
            // Both set
            if (!sessionUserId.equals(profileUserId)) {
                // Just log - can't be synchronized
                String err = String.format("Serious data corruption! User ID in Session detected to be different than " +
                                "in UserProfile (%s vs. %s) - probably an implementation error",
                        sessionUserId, profileUserId);
                Log.e(LOG_TAG, err);
            }
            return;
        }

        // At least one of the user IDs is not set - update the other instance
        if (isSetUserIdInProfile && session != null) {
            Log.d(LOG_TAG, "Setting user profile ID of " + profileUserId + " on the session");
            // Sets the ID on the given object only. Storing the session again is up to the caller.
            session.setUserId(profileUserId);
        }
        if (isSetUserIdInSession && profile != null) {
            Log.d(LOG_TAG, "Setting user profile ID of " + sessionUserId + " on the user profile");
            profile.setId(sessionUserId);
        }
    }
}
