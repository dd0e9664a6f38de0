package com.tellalio.android.argus.authentication;

import com.tellalio.android.argus.api.model.Session;
import com.tellalio.android.argus.api.model.UserProfile;

/**
 * A SerialTask subclass which uploads the user's profile data to the API.
 *
 */
public final class ProfileUpdateTask extends APITask
{
    /**
     * This object may be modified during upload, when photo hrefs replace local file URIs.
     */
    private final UserProfile mUserProfileDiff;

    /**
     * Constructs an ProfileUpdateTask which is used to upload the <code>userProfileDiff</code>.
     *
     * @param session the user's session
     * @param userProfileDiff a new user profile to replace the existing one
     * @param profileUpdateTaskListener a listener of success and failures
     */
    ProfileUpdateTask(Session session, UserProfile userProfileDiff,
                      APITaskListener profileUpdateTaskListener) {
        super(session, profileUpdateTaskListener);
        this.mUserProfileDiff = userProfileDiff;
    }

    @Override
    protected Object doInBackground(Void... params)
    {
        Object result;
        // A null session skips the upload, and the listener then gets a failure with a null error.
        if (mSession != null)
        {
            try {
                result = ProfileUploader.uploadUserProfileSynchronously(mSession, mUserProfileDiff);
            } catch (Throwable e) {
                result = e;
            }
        }
        else
        {
            result = null;
        }
        return result;
    }

    @Override
    public ProfileUpdateTask copy() {
        // Reuses the same diff instance, so a retry sees any hrefs already written into it by an
        // earlier attempt.
        ProfileUpdateTask task = new ProfileUpdateTask(mSession, mUserProfileDiff, mProfileUpdateTaskListener);
        task.mRetryCount = mRetryCount;
        return task;
    }
}
