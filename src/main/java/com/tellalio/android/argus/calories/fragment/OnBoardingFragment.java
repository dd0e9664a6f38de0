/*
 * An OptionsFragment for onboarding that keeps its instance when the activity is recreated. It
 * adds every number-valued calories option as not required, whatever the caller asks for.
 */
package com.tellalio.android.argus.calories.fragment;

import android.os.Bundle;
import android.widget.NumberPicker;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.fragments.OptionsFragment;
import com.tellalio.android.argus.utils.units_converts.UnitsConverter;

public class OnBoardingFragment extends OptionsFragment {


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this fragment object alive across activity recreation such as rotation, so its
        // fields survive.
        setRetainInstance(true);
    }

    @Override
    public void addOptionWithNumberValueCalories(
            int labelTextResource, boolean metric, boolean required, CharSequence title,
            Double value, double minValue, double maxValue, double step, int maxIntLength,
            CharSequence suffixLabel, UnitsConverter unitsConverter,
            NumberPicker.Formatter displayFormatter, NumberPicker.Formatter valueFormatter, boolean onboarding) {

        // Passes false in place of the caller's required flag; every other argument is forwarded
        // unchanged.
        super.addOptionWithNumberValueCalories(labelTextResource, metric, false, title, value, minValue, maxValue, step, maxIntLength, suffixLabel,
                unitsConverter, displayFormatter, valueFormatter, onboarding);
    }

    @Override
    protected int getViewLayoutResourceId() {
        // Uses the same fragment_settings layout as the settings screen.
        return R.layout.fragment_settings;
    }
}
