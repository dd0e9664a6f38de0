/*
 * Formats an elevation given in meters as a whole number plus a short distance unit. The METRIC
 * units type keeps meters, and any other type converts to feet. The caller-set units type decides
 * both the number and the label from UnitsUtils. A decorator, when given, is applied to the whole
 * text, and the result carries no spans.
 */
package com.tellalio.android.argus.check_ins.timeline.formatters;

import android.text.SpannableString;

import com.tellalio.android.argus.api.model.UnitsType;
import com.tellalio.android.argus.check_ins.timeline.decorators.CharSequenceDecorator;
import com.tellalio.android.argus.utils.AppContextProvider;
import com.tellalio.android.argus.utils.UnitsUtils;
import com.tellalio.android.argus.utils.units_converts.FeetUnitsConverter;

import java.util.Locale;

public class ElevationFormatter implements UnitDependantNumberFormatter {

    private UnitsType mUnitsType;
    private FeetUnitsConverter mFeetUnitsConverter;

    public ElevationFormatter() {
        mFeetUnitsConverter = new FeetUnitsConverter();
    }

    @Override
    public UnitsType getUnitsType() {
        return mUnitsType;
    }

    @Override
    public void setUnitsType(UnitsType unitsType) {
        mUnitsType = unitsType;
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

        CharSequence formatedValue = String.format(
                Locale.getDefault(),
                "%d "+getUnit(),
                getUnitSpecificElevationValue(value)
        );

        if (decorator != null) {
            formatedValue = decorator.decorate(formatedValue);
        }

        return new SpannableString(formatedValue);
    }

    private long getUnitSpecificElevationValue(Number value){
        long elevationValue;
        // Any type other than METRIC, including null, takes the feet branch.
        if(mUnitsType == UnitsType.METRIC){
            elevationValue = value.intValue();
        }else {
            // The value is truncated to whole meters before conversion, and the converted result
            // is rounded, so 100.9 m is converted as 100 m.
            elevationValue = Math.round(mFeetUnitsConverter.convertFromSIUnits(value.intValue()));
        }
        return elevationValue;
    }

    @Override
    public CharSequence getUnit() {
        return UnitsUtils.getShortDistanceUnit(AppContextProvider.getContext(), mUnitsType);
    }

    @Override
    public CharSequence formatPlural(Number integer, CharSequenceDecorator decorator) {
        return null;
    }

    @Override
    public void setRelativeUnitsHeight(float relativeHeight) {
        // Not implemented
    }

    @Override
    public void setPreciseFormat(boolean precise, int precision) {
        // Not implemented
    }
}
