/*
 * Base for background profile API tasks that carry a session, a listener and a retry counter, and
 * pass their result to the listener when done. Subclasses return either a UserProfile or the
 * thrown error from doInBackground. copy lets a caller rerun a task with the same inputs.
 */
package com.tellalio.android.argus.authentication;

import com.tellalio.android.argus.api.model.Session;
import com.tellalio.android.argus.api.model.UserProfile;

abstract class APITask extends SerialTask<Void, Void, Object> {
    protected int mRetryCount;
    protected final Session mSession;
    protected final APITaskListener mProfileUpdateTaskListener;

    protected APITask(Session session, APITaskListener mProfileUpdateTaskListener) {
        this.mSession = session;
        this.mProfileUpdateTaskListener = mProfileUpdateTaskListener;
    }

    public int getRetryCount() {
        return mRetryCount;
    }

    public int incrementRetryCount() { return ++mRetryCount; }

    public abstract APITask copy();

    @Override
    protected void onPostExecute(Object argument) {
        if (mProfileUpdateTaskListener != null) {
            if (argument instanceof Throwable) {
                mProfileUpdateTaskListener.onAPITaskFailure(this, (Throwable) argument);
            } else if (argument instanceof UserProfile) {
                mProfileUpdateTaskListener.onAPITaskSuccess(this, (UserProfile) argument);
            } else {
                // Any other result, including the null returned when there is no session, is
                // reported as a failure.
                mProfileUpdateTaskListener.onAPITaskFailure(this, (Throwable) argument);
            }
        }
    }
}
