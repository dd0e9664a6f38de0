/*
 * Defines the two halves of the food-photo screen. View lists display commands: recognized food,
 * calorie and selection totals, recognition groups, locations, meal label, dialogs and button or
 * tutorial visibility. Presenter lists the events fed into it: setup from a photo file with
 * initial items, place, meal and check-in, selection and removal by index, group and location
 * choices, meal changes, completion, upload retry and exit. NULL gives a View whose every method
 * does nothing, usable as a placeholder instead of a null reference.
 */
package com.tellalio.android.argus.calories.classify;

import com.tellalio.android.argus.api.model.CheckIn;
import com.tellalio.android.argus.api.model.FoodRecognitionResult;
import com.tellalio.android.argus.api.model.FoodSearchData;
import com.tellalio.android.argus.api.model.Place;
import com.tellalio.android.argus.api.model.TaggablePlace;

import java.io.File;
import java.util.List;

public interface FoodPhotoContract {

    // No-op view used when no real view is attached.
    View NULL = new View() {
        @Override
        public void dismissView(boolean animate) {

        }

        @Override
        public void showRecognizedFood(List<FoodSearchData> foodItem, boolean dismissable, boolean adjustableWeight, String action) {

        }

        @Override
        public void setTotalCaloriesCount(int totalCalories) {

        }

        @Override
        public void setTotalSelectedItems(int totalSelectedItems) {

        }

        @Override
        public void hideMainProgress() {

        }

        @Override
        public void showGroups(FoodRecognitionResult foodRecognitionResult) {

        }

        @Override
        public void selectGroup(FoodRecognitionResult.RecognitionResultGroup group) {

        }

        @Override
        public void updateSelectedFoodItems(List<FoodSearchData> selectedItems) {

        }

        @Override
        public void showFoodNameDialog() {

        }

        @Override
        public void showCurrentMealLabel(String mealName) {

        }

        @Override
        public void showLocations(List<TaggablePlace> places) {

        }

        @Override
        public void markLocationSelected(TaggablePlace checkInSearchData) {

        }

        @Override
        public void deselectAllLocations() {

        }

        @Override
        public void hideLocationView() {

        }

        @Override
        public void setDoneButtonVisible(boolean isVisible) {

        }

        @Override
        public void setFtueVisible(boolean isVisible) {

        }

        @Override
        public void showOfflineDialog() {

        }

        @Override
        public void showManualSearchButton(boolean shouldShow) {

        }
    };

    /**
     * Each method is void, so the view reports nothing back through this interface.
     */
    interface View {
        void dismissView(boolean dismissActivityOnExit);

        /**
         * The three extra arguments are passed through with the list.
         */
        void showRecognizedFood(List<FoodSearchData> foodItem, boolean dismissable, boolean adjustableWeight, String action);

        /**
         * The calorie total is an int, so any fractional value is dropped before it reaches here.
         */
        void setTotalCaloriesCount(int totalCalories);

        void setTotalSelectedItems(int totalSelectedItems);

        void hideMainProgress();

        void showGroups(FoodRecognitionResult foodRecognitionResult);

        void selectGroup(FoodRecognitionResult.RecognitionResultGroup group);

        void updateSelectedFoodItems(List<FoodSearchData> selectedItems);

        void showFoodNameDialog();

        void showCurrentMealLabel(String mealTime);

        void showLocations(List<TaggablePlace> places);

        void markLocationSelected(TaggablePlace checkInSearchData);

        void deselectAllLocations();

        void hideLocationView();

        void setDoneButtonVisible(boolean isVisible);

        void setFtueVisible(boolean isVisible);

        void showOfflineDialog();

        void showManualSearchButton(boolean shouldShow);
    }

    /**
     * User actions arrive here; the results go back only through View methods.
     */
    interface Presenter {

        /**
         * Varargs accept zero or more items, received as an array.
         */
        void onAddedFromOutsideClassifier(FoodSearchData... foodSearchDatas);

        void onGroupSelected(FoodRecognitionResult.RecognitionResultGroup group);

        /**
         * Receives the starting state in a single call: photo file, item list, place, meal and
         * check-in.
         */
        void onCreate(File photoFile, List<FoodSearchData> items, Place place, String selectedMeal, CheckIn checkIn);

        void onDestroy();

        void onActionDone();

        /**
         * Overload of onActionDone that also carries a name string.
         */
        void onActionDone(String name);

        void onRetryUpload();

        /**
         * Food items are addressed by int position, not by object.
         */
        void onFoodItemSelected(int index);

        /**
         * Removal also goes by position, so the index must refer to the same ordering used for
         * selection.
         */
        void onFoodItemRemoved(int index);

        void onMealChanged(String meal);

        void onFtueClosed();

        /**
         * Expanding a group is a separate event from selecting it with onGroupSelected.
         */
        void onGroupExpanded(FoodRecognitionResult.RecognitionResultGroup group);

        void onExitScreen();

        /**
         * A single location is passed per call; View has deselectAllLocations for clearing.
         */
        void onLocationSelected(TaggablePlace searchData);
    }

}
