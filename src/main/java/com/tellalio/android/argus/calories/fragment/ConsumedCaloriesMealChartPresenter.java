/*
 * Turns per-meal check-in totals into a segmented circular progress chart and a consumed-calories
 * label. present first builds a meal-type-to-calories map in CaloriesManager.MEAL_ORDER and sums
 * it. It then scales the overall percentage and each segment's cumulative fill against the larger
 * of consumed and goal, so going over the goal fills the ring instead of passing 100.
 */
package com.tellalio.android.argus.calories.fragment;

import android.widget.TextView;

import com.tellalio.android.argus.api.model.CaloriesCheckInDataModel;
import com.tellalio.android.argus.calories.common.CaloriesManager;
import com.tellalio.android.argus.view.CircleProgressSegment;
import com.tellalio.android.argus.view.CircleProgressSegmentedWithLegend;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConsumedCaloriesMealChartPresenter {

    public void present(CircleProgressSegmentedWithLegend circleProgressSegmentedWithLegend, TextView consumedView,
                        int currentGoal, Map<String, CaloriesCheckInDataModel> checkedInData) {
        Map<String, Integer> mealTypeToCalories = getMealTypeToCalories(checkedInData);
        int consumed = 0;
        for (int calories : mealTypeToCalories.values()) {
            consumed += calories;
        }
        // Dividing by the larger of the two keeps percent and every fill at or below 100; e.g.
        // consumed 2500 and goal 2000 give maxCal 2500 and percent 100. If both are 0, 0/0.0 is
        // NaN and Math.round(NaN) yields 0.
        double maxCal = Math.max(consumed, currentGoal);
        int percent = Math.min(100, (int) Math.round(100 * consumed / maxCal));
        CircleProgressSegment[] segments = toSegments((int) maxCal, mealTypeToCalories);
        circleProgressSegmentedWithLegend.animateTo(percent, 0);
        circleProgressSegmentedWithLegend.setSegments(segments);
        consumedView.setText(String.format("%d", consumed));
    }

    private CircleProgressSegment[] toSegments(int maxNumber,
                                               Map<String, Integer> mealTypeToCalories) {
        List<CircleProgressSegment> mealSegments = new ArrayList<>();
        int summ = 0;
        for (String mealType : CaloriesManager.MEAL_ORDER) {
            Integer calorie = mealTypeToCalories.get(mealType);
            // A meal that is missing from the map or has zero calories gets no segment.
            if (calorie == null || calorie == 0) {
                continue;
            }
            summ += calorie;
            // The fill is cumulative up to and including this meal, so segments stack; e.g.
            // maxNumber 2000, breakfast 500 and lunch 700 give fills 25 and then 60.
            int maxFill = (int) Math.round((double) (summ * 100) / maxNumber);
            CircleProgressSegment segment = new CircleProgressSegment(calorie, maxFill, mealType);
            mealSegments.add(segment);
        }
        return mealSegments.toArray(new CircleProgressSegment[mealSegments.size()]);
    }

    private Map<String, Integer> getMealTypeToCalories(Map<String, CaloriesCheckInDataModel> checkedInData) {
        Map<String, Integer> mealTypeToCalories = new HashMap<>();
        for (String mealType : CaloriesManager.MEAL_ORDER) {
            if (checkedInData != null) {
                // With non-null data, every meal type in MEAL_ORDER must have an entry whose total
                // parses as an integer. With null data the map stays empty and consumed is 0.
                Integer totalCal = Integer.parseInt(checkedInData.get(mealType).getTotalCal().toString());
                mealTypeToCalories.put(mealType, totalCal);
            }
        }
        return mealTypeToCalories;
    }
}
