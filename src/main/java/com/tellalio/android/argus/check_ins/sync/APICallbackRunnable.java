/*
 * Carries the outcome of a forced check-in sync to an OnCheckInForceSyncListener as a Runnable, so
 * the callback runs wherever the runnable is executed. A non-null check-in selects the success
 * callback; otherwise the stored exception goes to the failure callback.
 */
package com.tellalio.android.argus.check_ins.sync;

import com.tellalio.android.argus.api.APIException;
import com.tellalio.android.argus.api.model.ICheckIn;

/**
 * Simple runnable wrapper for the
 * {@link com.tellalio.android.argus.check_ins.sync.CheckInsSyncService.OnCheckInForceSyncListener}.
 */
class APICallbackRunnable implements Runnable {
    private final CheckInsSyncService.OnCheckInForceSyncListener mOnCheckInForceSyncListener;
    private final ICheckIn mCheckIn;
    private final APIException mAPIException;

    APICallbackRunnable(CheckInsSyncService.OnCheckInForceSyncListener onCheckInForceSyncListener,
                               ICheckIn checkIn,
                               APIException apiException) {
        mOnCheckInForceSyncListener = onCheckInForceSyncListener;
        mCheckIn = checkIn;
        mAPIException = apiException;
    }

    @Override
    public void run() {
        // A null listener drops the result. A null check-in counts as failure even when
        // mAPIException is also null, in which case onCheckInSyncFailed receives null.
        if (mOnCheckInForceSyncListener != null) {
            if (mCheckIn != null) {
                mOnCheckInForceSyncListener.onCheckInSyncSucceed(mCheckIn);
            } else {
                mOnCheckInForceSyncListener.onCheckInSyncFailed(mAPIException);
            }
        }
    }
}
