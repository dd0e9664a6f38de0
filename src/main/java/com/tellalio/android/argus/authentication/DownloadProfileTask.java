/*
 * Downloads the signed-in user's profile in the background. It returns the profile, the thrown
 * error, or null when there is no session.
 */
package com.tellalio.android.argus.authentication;

import com.tellalio.android.argus.api.API;
import com.tellalio.android.argus.api.model.Session;

final class DownloadProfileTask extends APITask {

    DownloadProfileTask(Session session, APITaskListener profileUpdateTaskListener) {
        super(session, profileUpdateTaskListener);
    }

    @Override
    protected Object doInBackground(Void... params) {
        Object result;
        if (mSession != null) {
            try {
                UserProfileRequest request = new UserProfileRequest(mSession);
                result = API.getInstance().callRequest(request);
            } catch (Throwable e) {
                // Any Throwable is returned rather than thrown, so onPostExecute can hand it to
                // the listener.
                result = e;
            }
        } else {
            result = null;
        }
        return result;
    }

    @Override
    public DownloadProfileTask copy() {
        DownloadProfileTask task = new DownloadProfileTask(mSession, mProfileUpdateTaskListener);
        // Keeps the retry count, so repeated copies accumulate retries.
        task.mRetryCount = mRetryCount;
        return task;
    }
}
