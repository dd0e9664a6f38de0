/*
 * Goal descriptor for sleep, built on the goal_sleep_values array. Dots and number labels are
 * placed only at even indices, and the captions at indices 2 and 6 fall on those dots. Values are
 * shown with one decimal, while labels are truncated whole numbers followed by the sleep unit
 * string.
 */
package com.tellalio.android.argus.goals;

import android.content.res.Resources;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.utils.AppContextProvider;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Descriptor for Sleep Goal.
 */
public class SleepGoalDescriptor extends GoalDescriptor {

    /**
     * Always keeps exactly one decimal digit, so 8 shows as "8.0" and 7.46 as "7.5".
     */
    private DecimalFormat mDecimalFormat = new DecimalFormat("0.0");

    public SleepGoalDescriptor(Resources resources, UserProfile userProfile) {
        super(resources, R.array.goal_sleep_values, userProfile);
    }

    @Override
    public String getSelectedText(Resources res) {
        return res.getString(R.string.goal_selected_unit_sleep);
    }

    @Override
    public String getUnits() {
        // Reads the unit from the application context on each call, not from the Resources passed
        // to the other methods.
        return AppContextProvider.getContext().getString(R.string.goal_sleep_unit);
    }

    @Override
    public List<DottedSeekBarElement<Integer>> getDotsPositions() {
        List<DottedSeekBarElement<Integer>> list = new ArrayList<>();
        // Stepping by two leaves odd indices without a dot; an array of seven values gives dots at
        // 0, 2, 4 and 6.
        for (int i = 0; i < getRawValues().length; i = i + 2) {
            list.add(new DottedSeekBarElement<>(i, i));
        }
        return list;
    }

    @Override
    public List<DottedSeekBarElement<String>> getNumbers() {
        List<DottedSeekBarElement<String>> list = new ArrayList<>();
        for (int i = 0; i < getRawValues().length; i = i + 2) {
            list.add(new DottedSeekBarElement<>(i, ((int) getRawValues()[i]) + getUnits()));
        }
        return list;
    }

    @Override
    public List<DottedSeekBarElement<String>> getCaptions(Resources res) {
        return Arrays.asList(
                new DottedSeekBarElement<>(2, res.getString(R.string.goal_seekbar_good_start_caption)),
                new DottedSeekBarElement<>(6, res.getString(R.string.goal_seekbar_recommended_caption))
        );
    }

    @Override
    public CharSequence getFormattedValue(double value) {
        return mDecimalFormat.format(value);
    }

    @Override
    public CharSequence getFormattedValue(double val, UserProfile userProfile) {
        return null;
    }

    @Override
    public String getType() {
        return "sleepreport";
    }

}
