/*
 * Fills a continuous-glucose stats panel with the average, minimum and maximum stored as
 * properties of the oldest check-in, converted to the user's units. The divider colour resource
 * comes from the fragment arguments and is read in onCreate. The stat texts are set inside a
 * subscription to the user from TestProfileRepositoryImpl, so they stay empty until that user is
 * emitted. The panel background is painted with a fixed colour, while the colour reported to the
 * caller comes from the activity definition.
 */
package com.tellalio.android.argus.check_ins.details.sections.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.ICheckIn;
import com.tellalio.android.argus.authentication.TestProfileRepositoryImpl;
import com.tellalio.android.argus.check_ins.details.DetailsBackgroundColorResolver;
import com.tellalio.android.argus.glucose.GlucoseConverter;
import com.tellalio.android.argus.view.XMLTypefaceTextView;

public class GlucoseContinuousStatsFragment extends CheckinDetailFragment {

    public static final String TAG = "GlucoseContinuousStatsFragment";
    /**
     * Argument key holding a colour resource id, not a colour value.
     */
    private static final String DIVIDER_COLOR_ID = "DIVIDER_COLOR_ID";
    private int dividerColorId;

    XMLTypefaceTextView mAverageValue;
    XMLTypefaceTextView mAverageUnit;
    XMLTypefaceTextView mMinValue;
    XMLTypefaceTextView mMinUnit;
    XMLTypefaceTextView mMaxValue;
    XMLTypefaceTextView mMaxUnit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Falls back to divider_dark when the key is absent; the fragment must be created with an
        // arguments bundle.
        dividerColorId = (getArguments().getInt(DIVIDER_COLOR_ID, R.color.divider_dark));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_glucose_continuous_stats, container, false);
        mAverageValue = v.findViewById(R.id.averageValue);
        mAverageUnit = v.findViewById(R.id.averageUnit);
        mMinValue = v.findViewById(R.id.minValue);
        mMinUnit = v.findViewById(R.id.minUnit);
        mMaxValue = v.findViewById(R.id.maxValue);
        mMaxUnit = v.findViewById(R.id.maxUnit);
        return v;
    }

    @Override
    public int getBackgroundColor() {
        // The returned colour is the toolbar colour, or white for inverted definitions, while the
        // view itself is painted with gb_continuous below.
        int color = DetailsBackgroundColorResolver.getToolbarColor(getActivityDefinition());
        if (DetailsBackgroundColorResolver.shouldColorsBeInverted(getActivityDefinition())) {
            color = Color.WHITE;
        }
        View view = getView();
        if (view != null) {
            view.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.gb_continuous));
        }
        return color;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Set divider color
        view.findViewById(R.id.fragment_divider).setBackgroundColor(
                ContextCompat.getColor(getActivity(), dividerColorId));

        // Fill stats
        final ICheckIn oldestCheckIn = getOldestCheckIn();
        // The check-in is captured before subscribing, and all text is set once the user is
        // emitted.
        TestProfileRepositoryImpl.INSTANCE.getUser().subscribe(userProfile -> {
            // Show each stat only if the check-in has it
            if (oldestCheckIn.containsProperty("average_glucose")) {
                // Server values are converted according to the profile and then formatted; a
                // missing property shows "-".
                String avg_value = GlucoseConverter.formatGlucose(GlucoseConverter.convertFromServerValue(
                        oldestCheckIn.getPropertyAsDouble("average_glucose"), userProfile));
                mAverageValue.setText(avg_value);
            } else {
                mAverageValue.setText("-");
            }
            if (oldestCheckIn.containsProperty("min_glucose")) {
                String min_value = GlucoseConverter.formatGlucose(GlucoseConverter.convertFromServerValue(
                        oldestCheckIn.getPropertyAsDouble("min_glucose"), userProfile));
                mMinValue.setText(min_value);
            } else {
                mMinValue.setText("-");
            }
            if (oldestCheckIn.containsProperty("max_glucose")) {
                String max_value = GlucoseConverter.formatGlucose(GlucoseConverter.convertFromServerValue(
                        oldestCheckIn.getPropertyAsDouble("max_glucose"), userProfile));
                mMaxValue.setText(max_value);
            } else {
                mMaxValue.setText("-");
            }

            // One unit string is applied to all three stats, including those showing "-".
            final String units = userProfile.getGlucoseUnitsOrDefault();
            mAverageUnit.setText(units);
            mMaxUnit.setText(units);
            mMinUnit.setText(units);
        });
    }

    @Override
    public String getDetailFragmentTag() {
        return TAG;
    }

    @Override
    public boolean shouldShowFragment() {
        return true;
    }
}
