/*
 * Opens the matching editor screen for a food entry, and makes copies of entries. editFoodItem
 * serializes the entry to JSON with Jackson and passes it as the "data" extra. It picks the
 * quick-add screen for "quick" entries and the full edit screen for all others. Both screens are
 * started for a result with request code 123, so the calling activity's onActivityResult must
 * handle that code.
 */
package com.tellalio.android.argus.calories;

import android.app.Activity;
import android.content.Intent;

import com.tellalio.android.argus.api.model.FoodSearchData;
import com.tellalio.android.argus.authentication.SignInHandler;
import com.tellalio.android.argus.calories.activity.EditEntryActivity;
import com.tellalio.android.argus.calories.activity.QuickAddActivity;
import com.tellalio.android.argus.calories.common.CaloriesManager;
import com.tellalio.android.argus.utils.Log;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

public class FoodUtils {


    public static void editFoodItem(FoodSearchData foodSearchData, Activity activity) {
        // Entries without a serving size are ignored: nothing is started and the caller gets no
        // signal.
        if (foodSearchData.getServingSize() == null) {
            return;
        }


        // A missing type is treated as "food", so only an explicit "quick", in any letter case,
        // takes the quick-add path.
        String type = foodSearchData.getType() == null ? "food" : foodSearchData.getType();
        if (type.equalsIgnoreCase("quick")) {


            Intent intent = new Intent(activity, QuickAddActivity.class);
            ObjectMapper objectMapper = new ObjectMapper();
            try {
                intent.putExtra("data", objectMapper.writeValueAsString(foodSearchData));
                activity.startActivityForResult(intent, 123);
            } catch (JsonProcessingException e) {
                Log.e(SignInHandler.LOG_TAG, "JsonProcessingException while listview click", e);
            }
        } else {

            Intent intent = new Intent(activity, EditEntryActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            ObjectMapper objectMapper = new ObjectMapper();
            try {
                // Falls back to the parent id when the entry has no id of its own.
                intent.putExtra("id", foodSearchData.getId() == null ? foodSearchData.getParentId() : foodSearchData.getId());
                intent.putExtra("type", foodSearchData.getType() == null ? "food" : foodSearchData.getType());
                intent.putExtra("state", CaloriesManager.SAVE);
                intent.putExtra("data", objectMapper.writeValueAsString(foodSearchData));

                activity.startActivityForResult(intent, 123);
            } catch (JsonProcessingException e) {
                // If serialization fails, the error is logged and no screen is opened.
                Log.e(SignInHandler.LOG_TAG, "JsonProcessingException while listview click", e);
            }
        }

    }

    /**
     * Builds a new entry and carries over each property named by the setters below from the
     * source; a property added to FoodSearchData must also be added here, or the copy will lack
     * it.
     */
    public static FoodSearchData deepCopy(FoodSearchData foodSearchData) {
        FoodSearchData copy = new FoodSearchData();
        copy.setServingSize(foodSearchData.getServingSize());
        copy.setServingSizes(foodSearchData.getServingSizes());
        copy.setId(foodSearchData.getId());
        copy.setParentId(foodSearchData.getParentId());
        copy.setRemoteId(foodSearchData.getRemoteId());
        copy.setName(foodSearchData.getName());
        copy.setBrand(foodSearchData.getBrand());
        copy.setBarCode(foodSearchData.getBarCode());
        copy.setNutrition(foodSearchData.getNutrition());
        copy.setMeal(foodSearchData.getMeal());
        copy.setNutritionParsed(foodSearchData.getNutritionParsed());
        copy.setType(foodSearchData.getType());
        copy.setValidated(foodSearchData.getValidated());
        copy.setTimestamp(foodSearchData.getTimestamp());
        return copy;
    }

}
