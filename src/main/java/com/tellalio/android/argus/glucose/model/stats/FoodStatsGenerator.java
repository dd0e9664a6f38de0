/*
 * Sums carbs and consumed calories over a day's check-ins of type consumedcalories and writes them
 * into DailyStats as display strings. A check-in with a food list is summed item by item from each
 * item's nutrition. A check-in without foods falls back to its own properties: CaloriesManager
 * supplies its carbs and its nutrition map supplies its calories. Other check-in types are
 * ignored.
 */
package com.tellalio.android.argus.glucose.model.stats;

import com.tellalio.android.argus.api.model.FoodItem;
import com.tellalio.android.argus.api.model.ICheckIn;
import com.tellalio.android.argus.api.model.ServingSizeData;
import com.tellalio.android.argus.calories.common.CaloriesManager;
import com.tellalio.android.argus.utils.NumberFormatUtils;

import java.text.NumberFormat;
import java.util.List;
import java.util.Map;

public class FoodStatsGenerator implements StatsGenerator {

    @Override
    public DailyStats calculate(List<ICheckIn> checkins, DailyStats stats) {
        calculateFoodStats(stats, checkins);
        return stats;
    }

    private void calculateFoodStats(DailyStats stats, List<ICheckIn> checkins) {
        double carbs = 0;
        double totalCalories = 0;
        double carbsFromFood;
        for (ICheckIn c : checkins) {
            if ("consumedcalories".equalsIgnoreCase(c.getType())) {
                if (c.hasFoods()) {
                    for (FoodItem foodItem : c.getFoods()) {
                        carbsFromFood = CaloriesManager.getCarbsFromFoodNutritions(foodItem);
                        carbs += carbsFromFood;
                        //calculate calories
                        Map<String, Object> nutrition = foodItem.getNutrition();
                        NumberFormat calorieNumberFormat = NumberFormatUtils.newInstance();
                        Object calObject = null;
                        // Calories are counted only for items that have a calories entry and a
                        // serving size; other items still add their carbs above.
                        if (nutrition != null && nutrition.containsKey("calories")) {
                            if (foodItem.hasServingSize()) {
                                // Serving weight and number of servings default to the
                                // CaloriesManager constants when the item does not carry its own.
                                double servingWeight = CaloriesManager.SERVING_WEIGHT;
                                ServingSizeData servingSize = foodItem.getServingSize();
                                if (servingSize != null && servingSize.hasServingWeight()) {
                                    servingWeight = Double.parseDouble(String.valueOf(servingSize
                                            .getServingWeight()));
                                }
                                double numberOfServings = CaloriesManager.NUMBER_OF_SERVINGS;
                                if (foodItem.hasNumberOfServings()) {
                                    numberOfServings = foodItem.getNumberOfServings();
                                }
                                Object caloriesValue = nutrition.get("calories");
                                // Calories scale by weight and servings: calories 2, weight 50 and
                                // servings 1.5 give 2 × 50 × 1.5 = 150. A value whose text is not
                                // a number makes parseDouble throw.
                                calObject = caloriesValue != null
                                        ? (Double) (Double.parseDouble(caloriesValue.toString()) * servingWeight * numberOfServings)
                                        : null;
                                calorieNumberFormat.setMaximumFractionDigits(0);
                                totalCalories += calObject != null ? Double.parseDouble(calObject.toString()) : 0;
                            }

                        }
                    }
                } else {
                    double carbsFromProperties = CaloriesManager.getCarbsFromFoodCheckin(c);
                    carbs += carbsFromProperties;
                    Map<String, Object> nutritions = c.getPropertyAsMap("nutrition");
                    if (nutritions != null && nutritions.containsKey("calories")) {
                        Object val = nutritions.get("calories");
                        // Here the calories value is used as stored, with no serving scaling.
                        totalCalories += val != null ? Double.parseDouble(val.toString()) : 0;
                    }
                }
            }
        }

        // A zero total keeps the "-" placeholder. Carbs of 12.5 become "12.50g", with the decimal
        // separator of the default locale.
        if (carbs > 0) {
            stats.carbsCount = String.format("%.2fg", carbs);
        }

        if (totalCalories > 0) {
            // Written unrounded via String.valueOf, so 150 shows as "150.0".
            stats.consumedCalsCount = String.valueOf(totalCalories);
        }
    }
}
