/*
 * Replaces one group's food items in the calorie check-in for the current time, then saves it,
 * running as a started service. start packs the food list, privacy and group id into an Intent.
 * onStartCommand reads these back and binds to CheckInsSyncService. Once that service is ready,
 * the calorie check-in is fetched. Foods tagged with the same groupRemoteId are then removed, the
 * new list is stored under the current meal label, privacy is set, and the check-in is created or
 * updated. The service stops itself after saving or when the fetch fails.
 */
package com.tellalio.android.argus.glucose.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import androidx.annotation.Nullable;

import com.tellalio.android.argus.api.model.CheckIn;
import com.tellalio.android.argus.api.model.DataWrapper;
import com.tellalio.android.argus.api.model.FoodSearchData;
import com.tellalio.android.argus.api.model.Privacy;
import com.tellalio.android.argus.calories.common.CaloriesManager;
import com.tellalio.android.argus.check_ins.sync.CheckInsSyncService;
import com.tellalio.android.argus.check_ins.sync.CheckinsSyncServiceConnectionHelper;
import com.tellalio.android.argus.check_ins.sync.helpers.CheckinServiceHelper;
import com.tellalio.android.argus.utils.datetime.MealTimeHelper;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AddFoodItemsService extends Service {

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Only starting is supported, and returning null refuses every bind request.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A restart of a sticky service can deliver a null intent, which carries no extras, so
        // this start is ended at once.
        if (intent == null) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        DataWrapper dataWrapper = (DataWrapper) intent.getSerializableExtra("data");
        Privacy privacy = (Privacy) intent.getSerializableExtra("privacy");
        String groupId = intent.getStringExtra("groupRemoteId");
        CheckinsSyncServiceConnectionHelper helper = new CheckinsSyncServiceConnectionHelper(this);
        // The lambda captures the extras read above, and no work happens until the sync service
        // connection reports it is ready.
        helper.setOnServiceReadyListener((service, binder) -> onServiceBinded(service, dataWrapper, privacy, groupId));
        helper.bindService();
        return START_STICKY;
    }

    private void onServiceBinded(CheckInsSyncService checkInsSyncService, DataWrapper dataWrapper, Privacy privacy, String groupId) {
        // If the check-in lookup fails, the service stops without saving anything.
        CheckinServiceHelper.getCaloriesCheckin(checkInsSyncService, System.currentTimeMillis()).subscribe(checkIn ->
                addFoodToTodayCheckin(checkIn, dataWrapper, privacy, groupId), throwable -> stopSelf());
    }

    private void addFoodToTodayCheckin(CheckIn checkIn, DataWrapper dataWrapper, Privacy privacy, String groupId) {
        // Removing the group's earlier foods first means that re-sending the same group replaces
        // its items instead of duplicating them.
        removeCurrentGroupItems(checkIn, groupId);
        Map<String, List<FoodSearchData>> data = new HashMap<>();
        String mealLabel = MealTimeHelper.getMealLabelByTimeOfDay();
        // The whole list goes under a single meal label chosen from the time of day when this
        // runs.
        data.put(mealLabel, dataWrapper.getList());

        checkIn.setPrivacy(privacy.getIntValue());

        CaloriesManager.updateCheckin(checkIn, data);
        com.tellalio.android.argus.check_ins.sync.CheckinSyncServiceAPI.createOrUpdateCheckin(this, checkIn);
        stopSelf();
    }

    private void removeCurrentGroupItems(CheckIn checkIn, String groupId) {
        List<HashMap<String, Object>> foods = (List<HashMap<String, Object>>) checkIn.getProperty("foods");
        if (foods != null) {
            Iterator<HashMap<String, Object>> iterator = foods.iterator();
            while (iterator.hasNext()) {
                HashMap<String, Object> food = iterator.next();
                // An entry is removed only when it has a groupRemoteId equal to groupId, and
                // entries without that key are kept. Iterator.remove lets the list shrink during
                // the loop without a ConcurrentModificationException.
                if (food.containsKey("groupRemoteId") && food.get("groupRemoteId").equals(groupId))
                    iterator.remove();
            }
        }
    }

    public static void start(Context context, List<FoodSearchData> data, Privacy privacy, String groupId) {
        Intent intent = new Intent(context, AddFoodItemsService.class);
        // The list travels as one serializable DataWrapper extra, read back in onStartCommand
        // under the same "data" key.
        intent.putExtra("data", new DataWrapper(data));
        intent.putExtra("privacy", privacy);
        intent.putExtra("groupRemoteId", groupId);
        context.startService(intent);
    }
}
