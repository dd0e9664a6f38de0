package com.tellalio.android.argus.calories.common;

import android.view.View;
import android.widget.TextView;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.FoodSearchData;
import com.tellalio.android.argus.api.model.ServingSizeData;

import java.text.DecimalFormat;

/**
 * Texts of a food row: its serving ("2 x 1 cup") and its calories for the servings eaten.
 */
public class FoodUnitFormatter {

    private static final DecimalFormat NUMBER = new DecimalFormat("0.##");

    /** Shows the serving size, prefixed by the number of servings when it is not one. */
    public static void formatFoodUnit(FoodSearchData item, TextView textView) {
        textView.setText(formatServing(item));
    }

    /** Shows the item's calories, or hides the view when the item has none. */
    public static void formatCaloriesAndVisibility(FoodSearchData item, TextView textView) {
        if (item.getNutrition() == null || !item.getNutrition().containsKey(CaloriesManager.CALORIES)
                || item.getServingSize() == null) {
            textView.setVisibility(View.GONE);
            return;
        }
        textView.setVisibility(View.VISIBLE);
        long calories = Math.round(CaloriesManager.calculateTotalCalories(item));
        textView.setText(textView.getContext().getString(R.string.food_calories_format, calories));
    }

    static String formatServing(FoodSearchData item) {
        ServingSizeData serving = item.getServingSize();
        if (serving == null) {
            return "";
        }
        String weight = serving.getServingWeight() == null ? CaloriesManager.CALORIES_WEIGHT : serving.getServingWeight();
        String unit = serving.getUnit() == null ? "" : serving.getUnit();
        String size;
        try {
            size = (NUMBER.format(Double.parseDouble(weight)) + " " + unit).trim();
        } catch (NumberFormatException e) {
            size = (weight + " " + unit).trim();
        }
        Double servings = item.getNumberOfServings();
        if (servings == null || servings == 1d) {
            return size;
        }
        return NUMBER.format(servings) + " x " + size;
    }
}
