/*
 * Drives the food-photo screen. It shrinks the captured photo into a cache file, uploads it for
 * recognition, shows the recognized groups and moves items between a group's list and the user's
 * selection while keeping a running calorie total. Once the sync service is bound, it loads
 * today's calories check-in if none was given. On done or exit, outside picker mode, it inserts a
 * photo check-in and writes the selection into that calories check-in, linked by the photo
 * check-in's remote id. onCreate must run before the other callbacks. onDestroy unbinds the
 * service and swaps the view for FoodPhotoContract.NULL.
 */
package com.tellalio.android.argus.calories.classify;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.net.Uri;

import androidx.core.app.ActivityCompat;

import com.tellalio.android.argus.api.API;
import com.tellalio.android.argus.api.APIException;
import com.tellalio.android.argus.api.model.CheckIn;
import com.tellalio.android.argus.api.model.CheckInSocialDataBundle;
import com.tellalio.android.argus.api.model.FoodRecognitionResult;
import com.tellalio.android.argus.api.model.FoodRecognitionResult.RecognitionResultGroup;
import com.tellalio.android.argus.api.model.FoodSearchData;
import com.tellalio.android.argus.api.model.Place;
import com.tellalio.android.argus.api.model.Privacy;
import com.tellalio.android.argus.api.model.TaggablePlace;
import com.tellalio.android.argus.api.request.APIRequest;
import com.tellalio.android.argus.api.request.UploadFoodPhotoRequest;
import com.tellalio.android.argus.authentication.SessionController;
import com.tellalio.android.argus.calories.FoodUtils;
import com.tellalio.android.argus.calories.common.CaloriesManager;
import com.tellalio.android.argus.calories.rate.CMRateUsController;
import com.tellalio.android.argus.check_ins.sync.CheckInsSyncService;
import com.tellalio.android.argus.check_ins.sync.CheckinSyncServiceAPI;
import com.tellalio.android.argus.check_ins.sync.CheckinsSyncServiceConnectionHelper;
import com.tellalio.android.argus.check_ins.sync.helpers.CheckinServiceHelper;
import com.tellalio.android.argus.permissions.DialogActivity;
import com.tellalio.android.argus.permissions.LocationPermissionCallback;
import com.tellalio.android.argus.permissions.Permission;
import com.tellalio.android.argus.permissions.PermissionsHandler;
import com.tellalio.android.argus.rate.RateUsSharedPreferences;
import com.tellalio.android.argus.service.LocationService;
import com.tellalio.android.argus.utils.ErrorHandlingKt;
import com.tellalio.android.argus.utils.ImageResizer;
import com.tellalio.android.argus.utils.LocationHelper;
import com.tellalio.android.argus.utils.Log;
import com.tellalio.android.argus.utils.TextUtils;
import com.tellalio.android.argus.utils.datetime.MealTimeHelper;
import com.google.android.gms.maps.model.LatLng;

import io.reactivex.Single;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableSingleObserver;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FoodPhotoPresenter implements FoodPhotoContract.Presenter {
    private static final String DEFAULT_FOOD_NAME = "Food Item";
    /**
     * Target width and height passed to the resizer with RESIZE_AND_CROP before the photo is
     * uploaded.
     */
    private static final int DEFAULT_SIZE = 544;
    /**
     * A collapsed group shows at most this many items. With 5 recognized items, only the first 3
     * are listed until the group is expanded.
     */
    private static final int MAX_FOOD_ELEMENTS = 3;
    private FoodPhotoContract.View view;
    private Activity context;
    private ImageResizer imageResizer = new ImageResizer();
    private CheckIn checkin;
    private List<FoodSearchData> preselectedItems;
    private LocationService locationService = new LocationService.Default();

    private TaggablePlace currentLocation;
    private List<FoodSearchData> selectedFood = new ArrayList<>();
    private RecognitionResultGroup currentGroup;
    private File originalFile;
    private File cachedClassifiedPhoto;
    /**
     * Records, for each item picked from a recognition group, the group it came from, so
     * onFoodItemRemoved can put it back at the top of that group's list.
     */
    private Map<FoodSearchData, RecognitionResultGroup> foodGroup = new HashMap<>();
    /**
     * Group names the user has expanded; showGroupItems lists every item for these and the shrunk
     * list for all others.
     */
    private Set<String> expandedGroups = new HashSet<>();
    /**
     * Key under which the selection is stored in the calories check-in. It is set only by
     * setupMealLabel or onMealChanged.
     */
    private String currentMeal;
    private CheckinsSyncServiceConnectionHelper serviceHelper;

    private CompositeDisposable disposables = new CompositeDisposable();

    /**
     * When true, done hands the selection to FoodSelectedObservable and no check-in is created.
     */
    private final boolean pickerMode;
    private final boolean showLocation;

    private final boolean showMealPicker;

    private RateUsSharedPreferences prefs;

    public FoodPhotoPresenter(FoodPhotoContract.View view, Activity context, boolean pickerMode, boolean showLocation, boolean showMealPicker) {
        this.view = view;
        this.context = context;
        this.pickerMode = pickerMode;
        this.showLocation = showLocation;
        this.showMealPicker = showMealPicker;
    }

    @Override
    public void onCreate(File photo, List<FoodSearchData> preselectedItems, Place addCaloriesLocation, String mealViewLabel, CheckIn checkin) {
        originalFile = photo;
        // Cache file named after the photo plus a suffix; it is uploaded now and again by
        // onRetryUpload.
        cachedClassifiedPhoto = new File(context.getCacheDir(), photo.getName() + "-r'");
        if (imageResizer.resizeBitmapFile(photo, cachedClassifiedPhoto, DEFAULT_SIZE, DEFAULT_SIZE,
                ImageResizer.ScaleType.RESIZE_AND_CROP, true)) {
            classifyPhoto(Uri.fromFile(cachedClassifiedPhoto));
        } else {
            view.hideMainProgress();
            view.showOfflineDialog();
        }

        this.preselectedItems = preselectedItems;
        this.checkin = checkin;

        if (addCaloriesLocation != null) {
            currentLocation = new TaggablePlace(null, addCaloriesLocation.getLocation(), null, addCaloriesLocation.getName());
        }

        if (showLocation) {
            if (ActivityCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                // If the user denies the permission, nothing more happens and the location view
                // stays as it is.
                DialogActivity.showPermissionDialog(context, new LocationPermissionCallback() {
                    @Override
                    public void onPermissionAccepted() {
                        onLocationRequested();
                    }

                    @Override
                    public void onPermissionDenied() {

                    }
                });
            } else {
                onLocationRequested();
            }
        }


        if (showMealPicker) {
            setupMealLabel(mealViewLabel);
        }

        // Binding is asynchronous, so checkin may still be null until the service-ready listener
        // has run.
        setupServiceConnection();

        view.setTotalSelectedItems(selectedFood.size());

        prefs = new RateUsSharedPreferences(context);
    }

    /**
     * When the service is ready, a missing checkin is first fetched for today; otherwise the
     * preselected items are processed at once.
     */
    private void setupServiceConnection() {
        serviceHelper = new CheckinsSyncServiceConnectionHelper(context);
        serviceHelper.setOnServiceReadyListener((syncService, syncServiceAPI) -> {
            if (checkin == null) {
                getTodayCheckin(syncService);
            } else {
                markPreselectedFoodItemsAsDeleted();
            }
        });
        serviceHelper.bindService();
    }

    /**
     * Writes a copy of each preselected item, flagged deleted, into the check-in. The originals
     * then become the starting selection, so done writes them again under the chosen meal.
     * Emptying preselectedItems makes a repeated call do nothing.
     */
    private void markPreselectedFoodItemsAsDeleted() {
        for (FoodSearchData preselectedItem : preselectedItems) {
            FoodSearchData deepCopy = FoodUtils.deepCopy(preselectedItem);
            deepCopy.setDeleted(true);
            CaloriesManager.editCheckin(checkin, deepCopy);
        }

        this.selectedFood = new ArrayList<>(preselectedItems);
        preselectedItems = new ArrayList<>();
    }

    private void getTodayCheckin(CheckInsSyncService service) {
        // Failures are only logged and checkin stays null, so createCaloriesCheckin later writes
        // nothing. The subscription joins disposables so onDestroy can cancel it.
        final Disposable disposable = CheckinServiceHelper.getCaloriesCheckin(service, System.currentTimeMillis())
                .subscribe(checkIn -> {
                    this.checkin = checkIn;
                    this.markPreselectedFoodItemsAsDeleted();
                }, e -> Log.e("FoodPhotoPresenter", "Exception when fetching today's check-in", e));
        disposables.add(disposable);
    }

    private void setupMealLabel(String mealViewLabel) {
        // With no label passed in, the label comes from the time of day.
        if (mealViewLabel == null) {
            mealViewLabel = calculateMealLabel();
        }
        view.showCurrentMealLabel(mealViewLabel);
        currentMeal = mealViewLabel;
    }

    private String calculateMealLabel() {
        return MealTimeHelper.getMealLabelByTimeOfDay();
    }


    private void onLocationRequested() {
        // A refusal hides the location view instead of listing places.
        PermissionsHandler.withContextOf(context).tryToObtain(Permission.ACCESS_FINE_LOCATION,
                this::onLocationPermissionGranted,
                () -> view.hideLocationView());
    }

    private void onLocationPermissionGranted() {
        LatLng location = LocationHelper.getLatestLocation(context);
        // Places are looked up around the latest known location. A place preset in onCreate is
        // marked only after the list arrives, since the view has nothing to mark before that.
        locationService.getTaggablePlaces(location, new API.OnAPIAsyncResponse<List<TaggablePlace>>() {
            @Override
            public void onAPIRequestSuccess(APIRequest<List<TaggablePlace>> request, List<TaggablePlace> responseData) {
                FoodPhotoPresenter.this.view.showLocations(responseData);
                if (currentLocation != null) {
                    view.markLocationSelected(currentLocation);
                }
            }

            @Override
            public void onAPIRequestFailure(APIRequest<List<TaggablePlace>> request, APIException ex) {
                view.hideLocationView();
                ex.printStackTrace();
            }
        });
    }

    private void classifyPhoto(Uri photo) {
        // The request carries the default session; the response arrives later through the callback
        // below.
        UploadFoodPhotoRequest serverRequest = new UploadFoodPhotoRequest.Builder(photo)
                .addSession(SessionController.getDefaultSession())
                .build();

        API.getInstance().asyncCallRequest(serverRequest, new API.OnAPIAsyncResponse<FoodRecognitionResult>() {
            @Override
            public void onAPIRequestSuccess(APIRequest<FoodRecognitionResult> request, FoodRecognitionResult responseData) {
                parseServerResponse(responseData);
                // The first-time hint shows only while the preference says it has not been seen.
                view.setFtueVisible(!prefs.wasFtueForFoodDetailsSeen());
            }

            @Override
            public void onAPIRequestFailure(APIRequest<FoodRecognitionResult> request, APIException ex) {
                ex.printStackTrace();
                // The user can retry from the offline dialog through onRetryUpload, which uploads
                // the same cached file again.
                FoodPhotoPresenter.this.view.showOfflineDialog();
            }
        });
    }

    private void parseServerResponse(FoodRecognitionResult foodRecognitionResult) {
        view.hideMainProgress();
        view.showGroups(foodRecognitionResult);

        // The selection may already hold preselected items, so the list, the count and the
        // calories are refreshed together.
        refreshSelectedData();

        view.setDoneButtonVisible(true);

        // The first group is opened automatically; with no results, no group is selected and
        // currentGroup stays null.
        if (!foodRecognitionResult.results.isEmpty()) {
            onGroupSelected(foodRecognitionResult.results.get(0));
        }
    }

    private void refreshSelectedData() {
        view.updateSelectedFoodItems(selectedFood);
        countTotalCalories();
        view.setTotalSelectedItems(selectedFood.size());
    }

    @Override
    public void onDestroy() {
        // Callbacks arriving after destruction, such as the upload response or the calorie sum, go
        // to FoodPhotoContract.NULL rather than the destroyed view.
        view = FoodPhotoContract.NULL;
        context = null;
        foodGroup.clear();
        serviceHelper.unbindService();

        disposables.dispose();
    }

    @Override
    public void onGroupSelected(RecognitionResultGroup group) {
        currentGroup = group;
        this.view.selectGroup(group);
        showGroupItems(group);
    }

    private void showGroupItems(RecognitionResultGroup group) {
        // An expanded group shows all its items with no expand option, and the manual search
        // button appears unless the group is packaged goods.
        if (expandedGroups.contains(group.group)) {
            view.showRecognizedFood(group.items, false, group.packageGoods, group.group);
            view.showManualSearchButton(!group.packageGoods);
        } else {
            showShrunkList(group);
        }
    }

    /**
     * Example: 5 items are cut to 3 and the expand option is shown, unless the group is packaged
     * goods, while manual search is hidden. With 2 items, both are shown, there is no expand
     * option, and manual search shows unless the group is packaged goods.
     */
    private void showShrunkList(RecognitionResultGroup group) {
        List<FoodSearchData> itemsATM = new ArrayList<>(group.items);
        final boolean expandableEnabled = itemsATM.size() > MAX_FOOD_ELEMENTS;

        itemsATM = itemsATM.subList(0, expandableEnabled ? MAX_FOOD_ELEMENTS : itemsATM.size());

        view.showRecognizedFood(itemsATM, !group.packageGoods && expandableEnabled, group.packageGoods, group.group);
        view.showManualSearchButton(!group.packageGoods && !expandableEnabled);
    }

    @Override
    public void onLocationSelected(TaggablePlace place) {
        // Compared by reference, so tapping the selected place again clears the selection.
        if (place == currentLocation) {
            currentLocation = null;
            view.deselectAllLocations();
        } else {
            currentLocation = place;
            view.markLocationSelected(place);
        }
    }

    @Override
    public void onFoodItemSelected(int index) {
        List<FoodSearchData> newSelectionList = new ArrayList<>(selectedFood);
        List<FoodSearchData> newRecognitionList = new ArrayList<>(currentGroup.items);
        FoodSearchData selectedItem = newRecognitionList.get(index);

        foodGroup.put(selectedItem, currentGroup);
        newSelectionList.add(selectedItem);

        // Removes the first element equal to the picked item.
        newRecognitionList.remove(selectedItem);

        currentGroup.items = newRecognitionList;
        showGroupItems(currentGroup);
        selectedFood = newSelectionList;
        countTotalCalories();

        view.updateSelectedFoodItems(selectedFood);
        view.setTotalSelectedItems(selectedFood.size());
    }

    private void countTotalCalories() {
        // The sum arrives asynchronously and is cut to an int, so 512.8 calories shows as 512.
        final Single<Double> deferred = CaloriesManager.sumCalories(selectedFood);
        deferred.subscribeWith(new DisposableSingleObserver<Double>() {
            @Override
            public void onSuccess(Double calories) {
                FoodPhotoPresenter.this.view.setTotalCaloriesCount(calories.intValue());
            }

            @Override
            public void onError(Throwable e) {
                Log.e("FoodPresenter", "Exception when calculating calories", e);
            }
        });
    }

    @Override
    public void onFoodItemRemoved(int index) {
        List<FoodSearchData> newSelectionList = new ArrayList<>(selectedFood);
        // A removed item returns to a recognition list only if its recorded group is the one
        // currently shown. Items from other groups, or preselected items with no group entry,
        // simply leave the selection.
        FoodSearchData selectedItem = newSelectionList.get(index);

        newSelectionList.remove(selectedItem);
        view.setTotalSelectedItems(newSelectionList.size());
        view.updateSelectedFoodItems(newSelectionList);
        selectedFood = newSelectionList;

        RecognitionResultGroup oldGroup = foodGroup.get(selectedItem);

        List<FoodSearchData> oldList = currentGroup == null ? new ArrayList<>() : new ArrayList<>(currentGroup.items);
        if (oldGroup != null) {
            // Placed first so the returned item appears at the top of the group's list.
            oldList.add(0, selectedItem);
        }

        if (currentGroup != null && currentGroup == oldGroup) {
            currentGroup.items = oldList;
            showGroupItems(currentGroup);
        }

        countTotalCalories();
    }

    @Override
    public void onActionDone() {
        if (pickerMode) {
            // Picker mode returns the selection, possibly empty, and dismisses with false.
            FoodSelectedObservable.INSTANCE.onFoodSelected(selectedFood);
            view.dismissView(false);
            return;
        }

        if (!selectedFood.isEmpty()) {
            String checkInId = publishPhotoCheckin();
            createCaloriesCheckin(checkInId, selectedFood);
            view.dismissView(true);
        } else {
            view.showFoodNameDialog();
        }
    }

    private String publishPhotoCheckin() {
        // The remote id of the new photo check-in is returned so the calories check-in can refer
        // to it.
        String checkInId = createSocialFoodCheckin();

        final CMRateUsController rateUsController = new CMRateUsController();
        rateUsController.reportFoodPhotoUploadedEvent();
        return checkInId;
    }

    @Override
    public void onActionDone(String text) {
        String checkInId = publishPhotoCheckin();
        // Blank text falls back to DEFAULT_FOOD_NAME, and a single placeholder item is logged for
        // the photo.
        FoodSearchData foodEntryForFakeFoodItem = CaloriesManager.createFoodEntryForFakeFoodItem(TextUtils.isEmpty(text) ? DEFAULT_FOOD_NAME : text);
        createCaloriesCheckin(checkInId, Collections.singletonList(foodEntryForFakeFoodItem));
        view.dismissView(true);
    }

    private String createSocialFoodCheckin() {
        CheckIn food = new CheckIn("food", null);
        CheckInSocialDataBundle socialDataBundle = new CheckInSocialDataBundle();
        // The full-size original file is attached, not the resized upload copy.
        socialDataBundle.setImageUri(Uri.fromFile(originalFile));
        if (currentLocation != null) {
            socialDataBundle.setPlace(Place.fromTaggablePlace(currentLocation));
        }
        socialDataBundle.setPrivacy(Privacy.DEFAULT_VALUE.getIntValue());
        socialDataBundle.addCheckInSocialData(food);

        // The photo check-in takes the calories check-in's timestamp when checkin is set by
        // this point; otherwise it keeps its own timestamp.
        if (checkin != null) {
            food.setTimestamp(checkin.getTimeStamp());
        }

        CheckinSyncServiceAPI.insertCheckin(context, food);

        return food.getRemoteId();
    }

    /**
     * Does nothing when no calories check-in is available, for example when the service never
     * became ready or today's fetch failed. The photo check-in is still inserted in those cases.
     */
    private void createCaloriesCheckin(String checkInId, List<FoodSearchData> selectedFood) {
        if (checkin == null) {
            return;
        }

        Map<String, List<FoodSearchData>> foodData = new HashMap<String, List<FoodSearchData>>();
        foodData.put(currentMeal, selectedFood);

        CaloriesManager.updateCheckin(checkin, foodData, checkInId);

        CheckinSyncServiceAPI.createOrUpdateCheckin(context, checkin);
    }


    @Override
    public void onMealChanged(String meal) {
        // Lowercased before use as the meal key in the calories check-in.
        currentMeal = meal.toLowerCase();
    }

    @Override
    public void onGroupExpanded(RecognitionResultGroup group) {
        // Recording the name before reselecting makes showGroupItems list every item of the group.
        expandedGroups.add(group.group);
        onGroupSelected(group);
    }

    @Override
    public void onAddedFromOutsideClassifier(FoodSearchData... searchData) {
        Log.d("FoodPhotoPresenter", "FoodItem edited");
        List<FoodSearchData> editedList = Arrays.asList(searchData);

        List<FoodSearchData> newSelectionList = new ArrayList<>(selectedFood);
        List<FoodSearchData> newRecognitionList = new ArrayList<>(currentGroup.items);

        newSelectionList.removeAll(editedList);
        newRecognitionList.removeAll(editedList);

        newSelectionList.addAll(editedList);

        currentGroup.items = newRecognitionList;
        showGroupItems(currentGroup);
        selectedFood = newSelectionList;
        countTotalCalories();

        view.updateSelectedFoodItems(selectedFood);
        view.setTotalSelectedItems(selectedFood.size());
    }

    @Override
    public void onExitScreen() {
        // Unlike onActionDone, leaving in picker mode does not hand back the selection.
        if (pickerMode) {
            view.dismissView(false);
            return;
        }
        // Leaving with a selection saves it the same way as done; with nothing selected, nothing
        // is written and the view is dismissed with false.
        if (!selectedFood.isEmpty()) {
            String checkInId = publishPhotoCheckin();
            createCaloriesCheckin(checkInId, selectedFood);
        }

        view.dismissView(!selectedFood.isEmpty());
    }

    @Override
    public void onRetryUpload() {
        if (cachedClassifiedPhoto != null) {
            classifyPhoto(Uri.fromFile(cachedClassifiedPhoto));
        }
    }

    @Override
    public void onFtueClosed() {
        // Persisted so the hint is not shown after later uploads.
        prefs.setFtueForFoodDetailsSeen(true);
        view.setFtueVisible(false);
    }
}
