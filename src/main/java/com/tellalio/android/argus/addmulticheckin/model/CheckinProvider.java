/*
 * Looks up check-ins through the sync service. Each method makes its own connection helper and
 * wraps the lookup in an Observable, which binds the service only when it is subscribed. Once the
 * service is ready, the matching CheckinServiceHelper query is subscribed, its results are
 * forwarded to the downstream subscriber, and the service is unbound. The id and day lookups
 * complete after their first item. The group lookup relays every item and completes when its
 * source completes.
 */
package com.tellalio.android.argus.addmulticheckin.model;

import android.content.Context;

import com.tellalio.android.argus.api.model.ICheckIn;
import com.tellalio.android.argus.check_ins.sync.CheckinsSyncServiceConnectionHelper;
import com.tellalio.android.argus.check_ins.sync.helpers.CheckinServiceHelper;

import io.reactivex.Observable;

public class CheckinProvider {

    public Observable<ICheckIn> findCheckinById(String id, Context context) {
        // Created once per call, outside the publisher, so every subscription to the returned
        // Observable replaces the listener on this same helper and binds it again.
        CheckinsSyncServiceConnectionHelper mConnectionHelper =
                new CheckinsSyncServiceConnectionHelper(context);
        return Observable.fromPublisher(subscriber -> {
            mConnectionHelper.setOnServiceReadyListener((mSyncService, mConnection) -> {
                CheckinServiceHelper.getCheckinById(mSyncService, id)
                        .subscribe(iCheckIn -> {
                            subscriber.onNext(iCheckIn);
                            // Completes right after the first item it receives, so the lookup
                            // yields at most that one check-in.
                            subscriber.onComplete();
                        }, throwable -> subscriber.onError(throwable));
                // unbindService is called right after the query is subscribed, not when the query
                // emits or completes.
                mConnectionHelper.unbindService();
            });
            mConnectionHelper.bindService();
        });
    }

    public Observable<ICheckIn> findCheckinByGroupRemoteId(String groupRemoteId, Context context) {
        CheckinsSyncServiceConnectionHelper mConnectionHelper =
                new CheckinsSyncServiceConnectionHelper(context);
        return Observable.fromPublisher(subscriber -> {
            mConnectionHelper.setOnServiceReadyListener((mSyncService, mConnection) -> {
                // Unlike the id lookup, each item is forwarded, and completion waits for the
                // source's own onComplete.
                CheckinServiceHelper.getCheckinByGroupId(mSyncService, groupRemoteId)
                        .subscribe(subscriber::onNext, throwable -> subscriber.onError(throwable),
                                () -> subscriber.onComplete());
                mConnectionHelper.unbindService();
            });
            mConnectionHelper.bindService();
        });
    }

    /**
     * Creates an observable that finds and returns a food checkin from a specified day.
     *
     * @return the Observable which contains the checkin, if one was found.
     */
    public Observable<ICheckIn> findFoodCheckinFromDay(Context context, Long dateTimeStamp) {
        CheckinsSyncServiceConnectionHelper mConnectionHelper =
                new CheckinsSyncServiceConnectionHelper(context);
        return Observable.fromPublisher(subscriber -> {
            mConnectionHelper.setOnServiceReadyListener(((mSyncService, mConnection) -> {
                CheckinServiceHelper.getCaloriesCheckin(mSyncService, dateTimeStamp)
                        .subscribe((iCheckIn) -> {
                            subscriber.onNext(iCheckIn);
                            // Same single-item pattern as the id lookup: the first calories
                            // check-in found for the day ends the stream.
                            subscriber.onComplete();
                        }, throwable -> subscriber.onError(throwable));
                mConnectionHelper.unbindService();
            }));
            mConnectionHelper.bindService();
        });
    }
}
