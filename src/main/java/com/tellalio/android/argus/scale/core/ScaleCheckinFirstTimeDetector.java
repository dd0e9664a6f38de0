/*
 * Decides whether the user's current scale check-in is the first one. It counts "weight" check-ins
 * that have the scale client id through a bound CheckInsSyncService. Once firstRunDetected has
 * stored a flag in private preferences, the check returns false at once without binding. The count
 * is also available as a Single of its own. Each Single binds a new service connection, and
 * doFinally unbinds it on success, error or dispose.
 */
package com.tellalio.android.argus.scale.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.tellalio.android.argus.SchedulersHelper;
import com.tellalio.android.argus.check_ins.sync.CheckInsSyncService;
import com.tellalio.android.argus.check_ins.sync.CheckinsSyncServiceConnectionHelper;

import io.reactivex.Single;

public class ScaleCheckinFirstTimeDetector {

    private static final String PREFS_NAME = "detector";
    private static final String FIRST_RUN_ALREADY_DETECTED = "first_run_detected";
    private final Context context;
    private final SharedPreferences prefs;

    public ScaleCheckinFirstTimeDetector(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public Single<Boolean> isFirstScaleCheckin() {
        // The flag is only ever set to true, so after firstRunDetected this method answers false
        // for good.
        if (prefs.getBoolean(FIRST_RUN_ALREADY_DETECTED, false)) {
            return Single.just(false);
        }

        // Binds the sync service on every call, and it is unbound when the subscription succeeds,
        // fails or is disposed.
        final CheckinsSyncServiceConnectionHelper checkinsSyncServiceConnectionHelper = new CheckinsSyncServiceConnectionHelper(context);
        return checkinsSyncServiceConnectionHelper
                .connect()
                .compose(SchedulersHelper.computingSingle())
                .map(pair -> isFirstCheckin(pair.first))
                .doFinally(() -> checkinsSyncServiceConnectionHelper.unbindService());
    }

    private boolean isFirstCheckin(CheckInsSyncService checkInsSyncService) {
        final int numberOfCheckins = checkInsSyncService.countCheckinsByTypeAndClientId("weight", WeightCheckinCreator.getCheckinClientId());
        return numberOfCheckins <= 1; // at most one scale check-in means this is the first one
    }

    /**
     * Counts synchronously against a service that is already bound. The Single variant below uses
     * this method once its own binding succeeds.
     */
    public int getCheckIncount(CheckInsSyncService checkInsSyncService) {
        return checkInsSyncService.countCheckinsByTypeAndClientId("weight", WeightCheckinCreator.getCheckinClientId());
    }
    /**
     * Binds its own sync service connection, which is unbound on success, error or dispose.
     */
    public Single<Integer> getCheckIncount() {

        final CheckinsSyncServiceConnectionHelper checkinsSyncServiceConnectionHelper = new CheckinsSyncServiceConnectionHelper(context);
        return checkinsSyncServiceConnectionHelper
                .connect()
                .compose(SchedulersHelper.computingSingle())
                .map(pair -> getCheckIncount(pair.first))
                .doFinally(() -> checkinsSyncServiceConnectionHelper.unbindService());
    }
    /**
     * apply() writes asynchronously, but the in-memory preferences show the flag at once to later
     * isFirstScaleCheckin calls that use this prefs instance.
     */
    public void firstRunDetected() {
        prefs.edit().putBoolean(FIRST_RUN_ALREADY_DETECTED, true).apply();
    }

}
