/*
 * Drives a meal preview screen. Once the check-ins sync service is bound, it loads a calories
 * check-in and a social check-in independently and shows the social check-in's photo. It keeps
 * only the calories check-in's "foods" entries whose statusId matches the social check-in id, and
 * those become foodData, which feeds the item list, the calorie total and the meal type on the
 * view. Edits and deletes are written back into the calories check-in and pushed through the sync
 * API. Edit details downloads the photo to a cache file on an io thread before opening the photo
 * screen.
 */
package com.tellalio.android.argus.calories.preview;

import android.content.Context;
import android.net.Uri;

import com.tellalio.android.argus.api.model.APIObjectUtils;
import com.tellalio.android.argus.api.model.CheckIn;
import com.tellalio.android.argus.api.model.FoodSearchData;
import com.tellalio.android.argus.api.model.ICheckIn;
import com.tellalio.android.argus.api.model.Place;
import com.tellalio.android.argus.calories.FoodUtils;
import com.tellalio.android.argus.calories.classify.FoodPhotoActivity;
import com.tellalio.android.argus.calories.common.CaloriesManager;
import com.tellalio.android.argus.check_ins.sync.CheckInsSyncService;
import com.tellalio.android.argus.check_ins.sync.CheckinSyncServiceAPI;
import com.tellalio.android.argus.check_ins.sync.CheckinsSyncServiceConnectionHelper;
import com.tellalio.android.argus.check_ins.sync.helpers.CheckinServiceHelper;
import com.tellalio.android.argus.utils.ErrorHandlingKt;
import com.tellalio.android.argus.utils.FileUtils;
import com.tellalio.android.argus.utils.Log;
import com.tellalio.android.argus.workoutplan.common.Utils;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.squareup.picasso.Downloader;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MealPreviewPresenter implements MealPreviewContract.Presenter {
    private static final String TAG = "MealPreviewPresenter";
    /**
     * Foods currently shown; replaced as a whole when the calories check-in loads and changed in
     * place by edits.
     */
    public List<FoodSearchData> foodData = new ArrayList<>();
    private MealPreviewContract.View view;
    private Context context;
    private CompositeDisposable compositeSubscription = new CompositeDisposable();
    /**
     * Stays "snack" until the first loaded food supplies its meal; edited items are filed under
     * this value.
     */
    private String currentMeal = "snack";
    private CheckinsSyncServiceConnectionHelper serviceHelper;
    private CheckIn caloriesCheckin;
    private ICheckIn socialCheckin;

    public MealPreviewPresenter(MealPreviewContract.View view, Context context) {
        this.view = view;
        this.context = context;
    }

    /**
     * The two lookups do not wait on each other: the food list needs only caloriesCheckin plus the
     * passed remote id, and the photo needs only socialCheckin. Either failure logs and hides the
     * progress indicator.
     */
    private void setupCaloriesCheckin(CheckInsSyncService service, String checkinRemoteId, long caloriesCheckinLocalId) {
        compositeSubscription.add(CheckinServiceHelper.getCaloriesCheckin(service, caloriesCheckinLocalId)
                .subscribe(executedAndfound -> {
                    caloriesCheckin = executedAndfound;
                    setupFoodItemsFromSocialCheckin(checkinRemoteId);
                }, throwable -> {
                    Log.e(TAG, "Failed to load calories check-in", throwable);
                    view.hideProgress();
                }));

        compositeSubscription.add(CheckinServiceHelper.getCheckinById(service, checkinRemoteId)
                .subscribe(executedAndfound -> {
                    socialCheckin = executedAndfound;
                    extractPhotoFromCheckin();
                }, throwable -> {
                    Log.e(TAG, "Failed to load social check-in", throwable);
                    view.hideProgress();
                }));
    }

    private void extractPhotoFromCheckin() {
        // Check-ins without a photo URI leave the photo view untouched.
        if (socialCheckin != null && APIObjectUtils.getPhotoUri(socialCheckin) != null) {
            view.showFoodPhoto(Uri.parse(APIObjectUtils.getPhotoUri(socialCheckin)));
        }
    }

    /**
     * Entries are raw maps from the "foods" property; only those whose statusId equals checkinId
     * survive, and Jackson converts each into FoodSearchData. With statusIds "a", "b" and one
     * absent, and checkinId "b", one item results.
     */
    private void setupFoodItemsFromSocialCheckin(String checkinId) {
        List<Map<String, Object>> foodsInCheckin = (List<Map<String, Object>>) caloriesCheckin.getProperty("foods");
        ObjectMapper objectMapper = new ObjectMapper();
        Disposable saveDisposable = Observable.fromIterable(foodsInCheckin)
                .filter(it -> it.get("statusId") != null)
                .filter(it -> checkinId.equals(it.get("statusId")))
                .map(it -> objectMapper.convertValue(it, FoodSearchData.class))
                .toList()
                .subscribeWith(new DisposableSingleObserver<List<FoodSearchData>>() {
                    @Override
                    public void onSuccess(List<FoodSearchData> foodsInCheckin) {
                        // foodData is set before rendering so later edits and deletes work on the
                        // same list the view shows.
                        foodData = foodsInCheckin;
                        processFoundData(foodsInCheckin);
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }
                });
        compositeSubscription.add(saveDisposable);
    }

    /**
     * Meal type comes from the first item only; on an empty list take(1) emits nothing, so
     * currentMeal and the view's meal type keep their earlier values.
     */
    private void processFoundData(List<FoodSearchData> foodsInCheckin) {
        view.showFoodItems(foodsInCheckin);
        view.hideProgress();
        sumCalories(foodsInCheckin);
        Observable.fromIterable(foodsInCheckin).take(1).subscribe(it -> {
                    currentMeal = it.getMeal();
                    view.setMealType(it.getMeal());
                },
                e -> ErrorHandlingKt.getLogOnError().invoke(e));
    }

    private void sumCalories(List<FoodSearchData> foodsInCheckin) {
        CaloriesManager.sumCalories(foodsInCheckin).subscribe(new DisposableSingleObserver<Double>() {
            @Override
            public void onSuccess(Double sum) {
                // intValue truncates toward zero, so a total of 412.9 shows as 412.
                view.showTotalCaloriesCount(sum.intValue());
            }

            @Override
            public void onError(Throwable e) {
                Log.e("MealPresener", "Exception when calculating calories", e);
            }
        });
    }

    @Override
    public void onPreviewRequested(String checkinId, long caloriesCheckinId) {
        serviceHelper = new CheckinsSyncServiceConnectionHelper(context);
        serviceHelper.setOnServiceReadyListener((service, caloriesService) -> {
            setupCaloriesCheckin(service, checkinId, caloriesCheckinId);
        });
        serviceHelper.bindService();
    }

    @Override
    public void onDestroy() {
        // Swapping in View.NULL rather than null lets callbacks that arrive after destruction call
        // the view without a NullPointerException; clear() disposes the tracked subscriptions and
        // leaves the composite reusable.
        this.view = MealPreviewContract.View.NULL;
        this.context = null;
        if (serviceHelper != null) {
            serviceHelper.unbindService();
        }
        compositeSubscription.clear();
    }

    @Override
    public void onFoodEdited(FoodSearchData foodSearchData) {
        int existingFoodIndex = foodData.indexOf(foodSearchData);
        if (existingFoodIndex > -1) {
            FoodSearchData existingFoodData = foodData.get(existingFoodIndex);
            // The deleted flag goes on a deep copy, not on the object held in foodData.
            final FoodSearchData copyWithDeleted = FoodUtils.deepCopy(existingFoodData);
            copyWithDeleted.setDeleted(true);
            CaloriesManager.editCheckin(caloriesCheckin, copyWithDeleted);
            foodData.remove(existingFoodData);

            foodSearchData.setMeal(currentMeal);
            foodData.add(foodSearchData);
            final Map<String, List<FoodSearchData>> newDataMap = new HashMap<String, List<FoodSearchData>>();
            newDataMap.put(currentMeal, Collections.singletonList(foodSearchData));
            CaloriesManager.updateCheckin(caloriesCheckin, newDataMap, socialCheckin.getRemoteId());
            CheckinSyncServiceAPI.createOrUpdateCheckin(context, caloriesCheckin);
        }
        processFoundData(foodData);
    }

    @Override
    public void onDeleteMeal() {
        // Each food is flagged deleted in place and the check-in is submitted again after every
        // item; foodData keeps the flagged entries.
        for (FoodSearchData foodSearchData : foodData) {
            foodSearchData.setDeleted(true);
            CaloriesManager.editCheckin(caloriesCheckin, foodSearchData);
            CheckinSyncServiceAPI.createOrUpdateCheckin(context, caloriesCheckin);
        }
    }

    @Override
    public void onEditDetailsRequested() {
        // The photo URI and place come from the social check-in, so this needs the load to have
        // finished.
        if (socialCheckin == null) {
            Log.e("Error", "", new RuntimeException("Edit pressed before checkin loaded or not found"));
            return;
        }
        Place place = socialCheckin.getPlace();
        // subscribeOn moves the download to the io scheduler and observeOn delivers the file on
        // the main thread, where the activity is started. The photo is streamed into a cache file
        // that is overwritten each time; on failure the partial file is deleted and the exception
        // rethrown so the error consumer logs it, and both streams are closed either way.
        Disposable foodPhotoDownloadDisposable = Observable.fromCallable(() -> {
            final String photoUri = APIObjectUtils.getPhotoUri(socialCheckin);
            final File tempFile = new File(context.getCacheDir(), "test");
            FileOutputStream fos = null;
            InputStream is = null;
            try {
                final Downloader.Response response = Utils.getResponse(photoUri);
                fos = new FileOutputStream(tempFile, false);
                is = response.getInputStream();
                final long downloaded = Utils.copyStream(is, fos);
                android.util.Log.d(TAG, "downloaded: " + downloaded + " fileSize: " + tempFile.length());
            } catch (Exception ex) {
                ex.printStackTrace();
                if (tempFile.exists()) {
                    tempFile.delete();
                }
                throw ex;
            } finally {
                FileUtils.quietCloseStream(fos);
                FileUtils.quietCloseStream(is);
            }
            return tempFile;
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(remoteFile -> FoodPhotoActivity.Companion.start(
                        context,
                        remoteFile,
                        caloriesCheckin,
                        currentMeal,
                        foodData,
                        place),
                e -> Log.e(TAG, "Failed to download food photo", e));

        compositeSubscription.add(foodPhotoDownloadDisposable);
    }
}
