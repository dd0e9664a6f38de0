/*
 * Formats a distance in meters as miles or kilometres, depending on the units type, with fewer
 * decimals as the value grows. Every setUnitsType call also requests the current user profile. Its
 * units then replace the stored type through onRetrieved. When units are included, the
 * long-distance label is appended and scaled down with a relative size span.
 */
package com.tellalio.android.argus.check_ins.timeline.formatters;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;

import com.tellalio.android.argus.api.model.UnitsType;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.authentication.UserProfileRetriever;
import com.tellalio.android.argus.check_ins.timeline.decorators.CharSequenceDecorator;
import com.tellalio.android.argus.utils.AppContextProvider;
import com.tellalio.android.argus.utils.UnitsConversionUtils;
import com.tellalio.android.argus.utils.UnitsUtils;

import java.util.Locale;

public class DynamicDistanceFormatter implements DistanceFormatter, UserProfileRetriever.UserRetrieveListener {

    /**
     * Null until a type is set or a profile arrives; format treats null as UnitsType.DEFAULT.
     */
    private UnitsType mUnitsType;
    private boolean mIncludeUnits = true;
    private float mRelativeUnitsHeight = SUGGESTED_RELATIVE_UNITS_HEIGHT;
    /**
     * Empty means no label has been resolved yet; format then resolves it lazily.
     */
    private String mUnits = "";

    public DynamicDistanceFormatter() {
    }

    public DynamicDistanceFormatter(UnitsType unitType) {
        setUnitsType(unitType);
    }

    public DynamicDistanceFormatter(UnitsType unitType, boolean includeUnits) {
        setUnitsType(unitType);
        setIncludeUnits(includeUnits);
    }

    @Override
    public void setRelativeUnitsHeight(float relativeHeight) {
        mRelativeUnitsHeight = Math.max(0.1f, Math.min(1.0f, relativeHeight));
    }

    @Override
    public UnitsType getUnitsType() {
        return mUnitsType;
    }

    @Override
    public void setUnitsType(UnitsType unitsType) {
        // The profile request is issued before the given type is stored, and onRetrieved
        // overwrites both fields whenever it runs, so whichever write comes last wins.
        retrievedProfile();
        // A null argument keeps the previous type and label but still triggers the profile
        // request.
        if (unitsType != null) {
            mUnits = UnitsUtils.getLongDistanceUnit(AppContextProvider.getContext(), unitsType);
            mUnitsType = unitsType;
        }
    }

    private void retrievedProfile() {
        UserProfileRetriever userProfileRetriever = new UserProfileRetriever();
        userProfileRetriever.setRetrieveListener(this);
        userProfileRetriever.retrieveCurrentProfile();
    }

    @Override
    public void onRetrieved(UserProfile userProfile) {
        // The label is refreshed only when the profile yields a non-null type.
        mUnitsType = userProfile.getUnitsOrDefault();
        if (mUnitsType != null) {
            mUnits = UnitsUtils.getLongDistanceUnit(AppContextProvider.getContext(), mUnitsType);
        }
    }

    public void setIncludeUnits(boolean includeUnits) {
        mIncludeUnits = includeUnits;
    }

    public boolean isIncludingUnits() {
        return mIncludeUnits;
    }

    @Override
    public CharSequence format(Number value) {
        return format(value, null);
    }

    @Override
    public CharSequence format(Number value, CharSequenceDecorator decorator) {
        if (value == null) {
            return null;
        }

        if (mUnits.length() < 1) {
            mUnitsType = mUnitsType == null ? UnitsType.DEFAULT : mUnitsType;
            mUnits = UnitsUtils.getLongDistanceUnit(AppContextProvider.getContext(), mUnitsType);
        }

        double convertedValue;
        // Imperial values go through the meters-to-miles conversion; any other type divides by
        // 1000 into kilometres.
        convertedValue = UnitsType.IMPERIAL == (mUnitsType == null ? UnitsType.DEFAULT : mUnitsType)  ?
                UnitsConversionUtils.metersToMiles(value.doubleValue()) : value.doubleValue() * 0.001;

        String formatedValue;
        // Metric example: 150000 m gives "150", 12345 m gives "12.3", 1500 m gives "1.50"; the
        // decimal separator follows the default locale.
        if (convertedValue >= 100) {
            formatedValue = String.format(Locale.getDefault(), "%.0f", convertedValue);
        } else if (convertedValue >= 10) {
            formatedValue = String.format(Locale.getDefault(), "%.1f", convertedValue);
        } else {
            formatedValue = String.format(Locale.getDefault(), "%.2f", convertedValue);
        }
        if (mIncludeUnits) {
            final CharSequence charSequence;
            if (decorator != null) {
                // With a decorator, value and label are joined without a space before decorating;
                // without one, a space separates them.
                charSequence = decorator.decorate(formatedValue + mUnits);
            } else {
                charSequence = formatedValue + " " + mUnits;
            }
            final SpannableString result = new SpannableString(charSequence);
            // The span starts right after the number, so it covers any space and the label,
            // provided the decorator keeps the number's length.
            result.setSpan(
                    new RelativeSizeSpan(mRelativeUnitsHeight),
                    formatedValue.length(),
                    result.length(),
                    Spanned.SPAN_INCLUSIVE_INCLUSIVE
            );
            return result;
        } else {
            return formatedValue;
        }
    }

    @Override
    public CharSequence getUnit() {
        return mUnits;
    }

    @Override
    public CharSequence formatPlural(Number integer, CharSequenceDecorator decorator) {
        return null;
    }

    @Override
    public void setPreciseFormat(boolean precise, int precision) {
        // Not implemented
    }
}
