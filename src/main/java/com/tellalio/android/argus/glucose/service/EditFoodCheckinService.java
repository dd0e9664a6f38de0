/*
 * Takes one food edit, meaning old items to remove and new items to add, and applies it to stored
 * calories check-ins in the background. The static start methods pack the two food lists, privacy,
 * group id and two timestamps into intent extras. onStartCommand unpacks them, binds the check-ins
 * sync service, and hands everything to onServiceBound once the service is ready. That job loads
 * check-ins with blocking reads, marks old items deleted with removeOldFood, and merges new items
 * with addFoodToTodayCheckin. It then writes the results through the sync service's update or
 * insert. Each start command owns its own connection helper and start id.
 */
package com.tellalio.android.argus.glucose.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.tellalio.android.argus.SchedulersHelper;
import com.tellalio.android.argus.api.model.CheckIn;
import com.tellalio.android.argus.api.model.DataWrapper;
import com.tellalio.android.argus.api.model.FoodSearchData;
import com.tellalio.android.argus.api.model.Privacy;
import com.tellalio.android.argus.calories.common.CaloriesManager;
import com.tellalio.android.argus.check_ins.sync.CheckInsSyncService;
import com.tellalio.android.argus.check_ins.sync.CheckinsSyncServiceConnectionHelper;
import com.tellalio.android.argus.check_ins.sync.helpers.CheckinServiceHelper;
import com.tellalio.android.argus.utils.Log;
import com.tellalio.android.argus.utils.datetime.MealTimeHelper;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Started, never bound, service that takes food items out of one calories check-in and adds new
 * ones to the check-in at a given timestamp. All work runs after the sync service is bound; once
 * it is done, saved or failed, the binding is released and the service stops itself.
 */
public class EditFoodCheckinService extends Service {
    private static final String LOG_TAG = EditFoodCheckinService.class.getName();
    private static final String PROPERTY_OLD_TIMESTAMP = "oldTimestamp";

    /**
     * Passes timestamp as the old timestamp too, so old and new food are looked up in the same
     * day's check-in and saved in one write.
     */
    public static void start(Context context, List<FoodSearchData> oldFood,
                             List<FoodSearchData> foodSearchData,
                             Privacy checkinPrivacy,
                             String groupId,
                             long timestamp) {
        start(context, oldFood, foodSearchData,
                checkinPrivacy, groupId, timestamp, timestamp);
    }

    /**
     * The extra keys here must match the ones onStartCommand reads. The lists travel wrapped in
     * DataWrapper so they fit a single Serializable extra.
     */
    public static void start(Context context, List<FoodSearchData> oldFood,
                             List<FoodSearchData> foodSearchData,
                             Privacy checkinPrivacy,
                             String groupId, long timestamp, long oldTimestamp) {
        Intent intent = new Intent(context, EditFoodCheckinService.class);
        intent.putExtra("old_food", new DataWrapper(oldFood));
        intent.putExtra("new_food", new DataWrapper(foodSearchData));
        intent.putExtra("privacy", checkinPrivacy);
        intent.putExtra("groupRemoteId", groupId);
        intent.putExtra("timestamp", timestamp);
        intent.putExtra(PROPERTY_OLD_TIMESTAMP, oldTimestamp);
        context.startService(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent carries no edit, so nothing is bound. START_NOT_STICKY asks the system not
        // to recreate the service without a new intent.
        if (intent == null) {
            return START_NOT_STICKY;
        }
        DataWrapper oldFood = (DataWrapper) intent.
                getSerializableExtra("old_food");
        DataWrapper newFood = (DataWrapper) intent.
                getSerializableExtra("new_food");
        Privacy checkinPrivacy = (Privacy) intent.
                getSerializableExtra("privacy");
        String groupRemoteId = intent.getStringExtra("groupRemoteId");
        // A missing timestamp falls back to the current time, and a missing old timestamp falls
        // back to the new timestamp, giving the same-day path.
        long timestamp = intent.getLongExtra("timestamp", System.currentTimeMillis());
        long oldTimestamp = intent.getLongExtra(PROPERTY_OLD_TIMESTAMP, timestamp);

        // The helper and startId are captured per command so the job below unbinds exactly this
        // connection. stopSelf(startId) only stops the service if no later start command has
        // arrived, so overlapping edits keep it alive until the newest one finishes.
        CheckinsSyncServiceConnectionHelper helper = new CheckinsSyncServiceConnectionHelper(this);
        helper.setOnServiceReadyListener((checkinsService, isFetchingInProgress) -> onServiceBound(
                checkinsService, oldFood, newFood, checkinPrivacy,
                groupRemoteId, timestamp, oldTimestamp, helper, startId));
        helper.bindService();
        return START_NOT_STICKY;
    }

    private void onServiceBound(final CheckInsSyncService checkInsSyncService,
                                final DataWrapper oldFood,
                                final DataWrapper newFood,
                                final Privacy checkinPrivacy,
                                final String groupRemoteId,
                                final long timestamp,
                                final long oldTimestamp,
                                final CheckinsSyncServiceConnectionHelper helper,
                                final int startId) {

        // The work sits in a callable so its blockingFirst reads run on the schedulers applied by
        // the compose call, not on the thread that reports the service as ready.
        Observable
                .fromCallable(() -> {
                    CheckIn checkIn = null;
                    CheckIn oldCheckIn = null;
                    // Both timestamps fall in one day's check-in when their day counts match.
                    boolean sameDay = CaloriesManager.countTimeStampInDays(oldTimestamp, null)
                            == CaloriesManager.countTimeStampInDays(timestamp, null);
                    // Old items are marked deleted in the check-in at the old timestamp. When the
                    // days differ, that check-in is saved after the new food, because the new food
                    // goes to a different check-in below.
                    if (!oldFood.getList().isEmpty()) {
                        checkIn = CheckinServiceHelper
                                .getCaloriesCheckin(checkInsSyncService, oldTimestamp)
                                .blockingFirst();
                        // Only the in-memory check-in changes here. Nothing is written until
                        // addFoodToTodayCheckin or the oldCheckIn update below.
                        removeOldFood(checkIn, oldFood);
                        if (!sameDay) {
                            oldCheckIn = checkIn;
                        }
                    }
                    // On the same day the already loaded check-in is reused, so removal and
                    // addition are saved together in one write.
                    if (checkIn == null || !sameDay) {
                        checkIn = CheckinServiceHelper
                                .getCaloriesCheckin(checkInsSyncService, timestamp)
                                .blockingFirst();
                    }
                    // Every new item is tagged with the group id before it is merged, so the saved
                    // items carry it.
                    for (FoodSearchData foodSearchData : newFood.getList()) {
                        foodSearchData.setGroupId(groupRemoteId);
                    }
                    // Example: on the same day, one check-in object holds both the deletions and
                    // the additions and is written once. On different days, the new day's check-in
                    // is written here and the old day's check-in is written next.
                    addFoodToTodayCheckin(checkInsSyncService,
                            checkIn, newFood, checkinPrivacy);
                    if (oldCheckIn != null) {
                        checkInsSyncService.update(oldCheckIn, false);
                    }
                    return true;
                })
                .compose(SchedulersHelper.computingObservable())
                .doFinally(() -> {
                    helper.unbindService();
                    stopSelf(startId);
                })
                .subscribe(
                        aBoolean -> {
                        },
                        throwable -> Log.e(LOG_TAG, throwable)
                );

    }

    /**
     * Compares every old item against every item in the check-in by remote id, then flags each
     * match as deleted and writes it back with editCheckin. Example: old [A] and check-in [A, B]
     * gives A deleted and B untouched. Duplicate ids in the check-in are all flagged.
     * TextUtils.equals also treats two null ids as equal.
     */
    private void removeOldFood(CheckIn checkIn, DataWrapper oldFood) {
        List<FoodSearchData> mealList = CaloriesManager.getFoodFromFoodCheckin(checkIn);
        for (FoodSearchData oldFoodSearchData : oldFood.getList()) {
            for (FoodSearchData foodSearchData : mealList) {
                if (TextUtils.equals(foodSearchData.getRemoteId(), oldFoodSearchData.getRemoteId())) {
                    foodSearchData.setDeleted(true);
                    CaloriesManager.editCheckin(checkIn, foodSearchData);
                }
            }
        }
    }

    /**
     * All new items go under a single meal label chosen from the current time of day, not from the
     * check-in's timestamp. The check-in's privacy is overwritten with the given value. A check-in
     * that already has an "id" property is updated, and one without it is inserted.
     */
    private void addFoodToTodayCheckin(CheckInsSyncService checkInsSyncService,
                                       CheckIn checkIn,
                                       DataWrapper foodSearchDatas,
                                       Privacy checkinPrivacy) {
        Map<String, List<FoodSearchData>> foodMap = new HashMap<>();
        foodMap.put(MealTimeHelper.getMealLabelByTimeOfDay(), foodSearchDatas.getList());
        checkIn.setPrivacy(checkinPrivacy.getIntValue());
        CaloriesManager.updateCheckin(checkIn, foodMap);
        if (checkIn.containsProperty("id")) {
            checkInsSyncService.update(checkIn, false);
        } else {
            checkInsSyncService.insert(checkIn);
        }
    }

    /**
     * Returning null makes this service start-only: clients cannot bind to it.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
