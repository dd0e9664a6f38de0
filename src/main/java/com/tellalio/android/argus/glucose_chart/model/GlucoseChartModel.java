/*
 * Holds glucose chart points in three separate lists (before meals, after meals and other), which
 * are filled through the add methods and read back through the getters and emptiness checks.
 * fromCheckinToDeadline builds one point from a check-in, converting its server value for the
 * given user and measuring its day offset from a deadline. The public minValue and maxValue fields
 * are not updated by any method here, so callers set them.
 */
package com.tellalio.android.argus.glucose_chart.model;

import com.tellalio.android.argus.api.model.ICheckIn;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.glucose.GlucoseConverter;

import java.util.ArrayList;
import java.util.List;

public class GlucoseChartModel {

    private final List<GlucoseValue> beforeMeals;
    private final List<GlucoseValue> afterMeals;
    private final List<GlucoseValue> others;

    /**
     * The max and min values on the chart.
     */
    public double minValue = Double.MAX_VALUE,
    maxValue = Double.MIN_VALUE;

    public GlucoseChartModel(List<GlucoseValue> beforeMeals,
                             List<GlucoseValue> afterMeals,
                             List<GlucoseValue> others) {
        this.beforeMeals = beforeMeals;
        this.afterMeals = afterMeals;
        this.others = others;
    }

    public GlucoseChartModel() {
        this(new ArrayList<GlucoseValue>(), new ArrayList<GlucoseValue>(), new ArrayList<GlucoseValue>());
    }

    /**
     * The offset is the check-in's day count minus the deadline, truncated to int: a check-in at
     * day 100 against deadline 107 gives -7.
     */
    public static GlucoseValue fromCheckinToDeadline(ICheckIn checkIn, long deadline, UserProfile currentUser){
        double time;
        time = GlucoseConverter.convertFromServerValue(checkIn.getValue(), currentUser);
        int daysFromEnd = (int) (checkIn.countTimestampInDays() - deadline);
        return new GlucoseValue(daysFromEnd, time);
    }

    public boolean addBeforeMeal(GlucoseValue value) {
        return beforeMeals.add(value);
    }

    public boolean addAfterMeal(GlucoseValue value) {
        return afterMeals.add(value);
    }

    public boolean addOther(GlucoseValue value) {
        return others.add(value);
    }

    /**
     * Getters return the stored lists themselves, so changes made through them show up in this
     * model.
     */
    public List<GlucoseValue> getBeforeMeals() {
        return beforeMeals;
    }

    public List<GlucoseValue> getAfterMeals() {
        return afterMeals;
    }

    public List<GlucoseValue> getOthers() {
        return others;
    }

    public boolean isBeforeMealsEmpty() {
        return beforeMeals.isEmpty();
    }

    public boolean isAfterMealsEmpty() {
        return afterMeals.isEmpty();
    }

    public boolean isOthersEmpty() {
        return others.isEmpty();
    }
}
