/*
 * Lists the oldest check-in's blood pressure readings as rows built in code, one per value
 * definition of the activity. Each row pairs a left-aligned title with a right-aligned large value
 * and unit, followed by a thin separator line. A row is added only when the definition's tag is
 * systolic, diastolic, heartrate or timestamp and its title is systolic, diastolic or "Heart
 * rate", in any letter case. Nothing is drawn when the activity definition, its value definitions
 * or the check-in is missing.
 */
package com.tellalio.android.argus.check_ins.details.sections.fragments;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.ActivityDefinition;
import com.tellalio.android.argus.api.model.ICheckIn;
import com.tellalio.android.argus.api.model.ValueDefinition;
import com.tellalio.android.argus.utils.TextUtils;
import com.tellalio.android.argus.view.XMLTypefaceTextView;

public class BloodPressureFragment extends CheckinDetailFragment {

    public static final String TAG = BloodPressureFragment.class.getSimpleName();
    private LinearLayout elementContainer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_blood_pressure, container, false);
        // All rows and separators built in onViewCreated are appended to this container.
        elementContainer = layout.findViewById(R.id.fragment_blood_pressure_container);
        return layout;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ActivityDefinition activityDefinition = getActivityDefinition();
        ICheckIn checkIn = getOldestCheckIn();

        // Without a definition list or a check-in there is nothing to read, so the container stays
        // empty.
        if (activityDefinition == null || activityDefinition.getValueDefinitions() == null || checkIn == null){
            return;
        }

        for (ValueDefinition tag : activityDefinition.getValueDefinitions()) {

            LinearLayout separatorElementHolder = new LinearLayout(view.getContext());
            separatorElementHolder.setOrientation(LinearLayout.HORIZONTAL);

            LinearLayout.LayoutParams elementHolderParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );
            // Title and value both carry weight 0.5, so they share the row's leftover width
            // equally.
            elementHolderParams.weight = 0.5f;

            View view1 = new View(view.getContext());
            LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );

            view1.setLayoutParams(dividerParams);
            view1.setBackgroundColor(ContextCompat.getColor(view.getContext(), R.color.divider_color));

            // The title is white 20 dip light text, left aligned and vertically centered, with the
            // standard margin as left padding.
            XMLTypefaceTextView titleView = new XMLTypefaceTextView(view.getContext());
            LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    getResources().getDimensionPixelOffset(R.dimen.height)
            );

            titleView.setLayoutParams(titleParams);

            titleView.setGravity(Gravity.LEFT + Gravity.CENTER_VERTICAL);
            titleView.setTextColor(Color.WHITE);
            titleView.setPadding(getResources().getDimensionPixelOffset(R.dimen.margin), 0, 0, 0);
            titleView.setLayoutParams(elementHolderParams);
            titleView.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/HelveticaNeue-Light.ttf"));
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);

            separatorElementHolder.addView(titleView);

            // The value is 45 dip text in the font from the string resource, right aligned, with
            // the standard margin as right padding.
            XMLTypefaceTextView valueView = new XMLTypefaceTextView(view.getContext());
            LinearLayout.LayoutParams valueParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    getResources().getDimensionPixelOffset(R.dimen.height)
            );
            valueParams.weight = 0.5f;

            int pixelsHeight = getResources().getDimensionPixelOffset(R.dimen.height);
            valueView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, pixelsHeight));
            valueView.setGravity(Gravity.RIGHT + Gravity.CENTER_VERTICAL);
            valueView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 45);
            valueView.setPadding(0, 0, getResources().getDimensionPixelOffset(R.dimen.margin), 0);
            valueView.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), getString(R.string.font_path_league_gothic_regular)));
            valueView.setLayoutParams(valueParams);

            separatorElementHolder.addView(valueView);

            // The tag test decides whether a value is read at all; the title test below decides
            // whether the row is shown.
            if (tag.getTag().equalsIgnoreCase("systolic")
                    || tag.getTag().equalsIgnoreCase("diastolic")
                    || tag.getTag().equalsIgnoreCase("heartrate")
                    || tag.getTag().equalsIgnoreCase("timestamp")) {

                Number valueAsNumber = checkIn.getPropertyAsDouble(tag.getTag());
                // The value is rounded to the nearest whole number. A missing value shows
                // 0, and negatives are clamped to 0.
                long venedValue = (valueAsNumber != null) ? Math.round(valueAsNumber.doubleValue()) : 0;

                // For example, 119.6 becomes 120, a missing value shows 0, and -3.2 rounds to -3
                // and is then shown as 0.
                if (venedValue < 0) {
                    venedValue = 0;
                }

                String sign = tag.getUnit();

                String titleString = tag.getTitle();
                if (titleString.equalsIgnoreCase("systolic")
                        || titleString.equalsIgnoreCase("diastolic")
                        || titleString.equalsIgnoreCase("Heart rate")) {

                    // The title gets an "Avg " prefix, and the value text joins the rounded number
                    // and the definition's unit with a space, both in white.
                    titleView.setText("Avg " + titleString);
                    CharSequence value = TextUtils.createSpannable(String.valueOf(venedValue), Color.WHITE, sign, Color.WHITE, 0.5f, " ", null);
                    valueView.setText(value);

                    elementContainer.addView(separatorElementHolder);

                    LinearLayout separatorView = new LinearLayout(view.getContext());
                    LinearLayout.LayoutParams separatorParams = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            getResources().getDimensionPixelOffset(R.dimen.separator_dimen)
                    );
                    separatorView.setLayoutParams(separatorParams);
                    separatorView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.options_divider));

                    // Each shown row is followed by a full-width separator whose height comes from
                    // the separator dimension.
                    elementContainer.addView(separatorView);
                }
            }
        }
    }

    @Override
    public int getBackgroundColor() {
        // The fixed blood pressure color is returned whatever the activity definition is.
        return ContextCompat.getColor(getActivity(), R.color.bp_color);
    }

    @Override
    public Editability getEditability() {
        return Editability.FROM_COMPLETION_ONLY;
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
