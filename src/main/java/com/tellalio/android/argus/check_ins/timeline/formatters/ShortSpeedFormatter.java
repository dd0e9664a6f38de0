/*
 * Turns a speed in metres per second into km/h or mph text, with two, one or no decimals depending
 * on its size. The units type is stored as is, and the unit label is looked up on each call. When
 * units are added, the label is shrunk with a RelativeSizeSpan.
 */
package com.tellalio.android.argus.check_ins.timeline.formatters;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;

import com.tellalio.android.argus.api.model.UnitsType;
import com.tellalio.android.argus.check_ins.timeline.decorators.CharSequenceDecorator;
import com.tellalio.android.argus.utils.AppContextProvider;
import com.tellalio.android.argus.utils.UnitsConversionUtils;
import com.tellalio.android.argus.utils.UnitsUtils;

import java.util.Locale;

/**
 * Short speed formatter, based on the units type.
 */
public class ShortSpeedFormatter implements SpeedFormatter {

    /**
     * Scale for the unit label; the setter clamps it to 0.1–1.
     */
    private float mRelativeUnitsHeight = 0.65f;

    @Override
    public void setRelativeUnitsHeight(float value) {
        mRelativeUnitsHeight = Math.max(0.1f  ,Math.min(1, value));
    }

    
    @Override
    public void setPreciseFormat(boolean preciseFormat, int digits) {

    }

    /**
     * Off unless a constructor or setAddUnits turns it on.
     */
    private boolean mAddUnits;
	
	private UnitsType mUnitsType;
    
    /**
     * Leaves units off and the units type null, which format treats as UnitsType.DEFAULT.
     */
    public ShortSpeedFormatter() {
    }
    
    public ShortSpeedFormatter(boolean addUnits) {
    	this();
    	setAddUnits(addUnits);
    }
    
    public ShortSpeedFormatter(UnitsType unitsType) {
        this();
        setUnitsType(unitsType);
    }
    
    public ShortSpeedFormatter(boolean addUnits, UnitsType unitsType) {
        this();
    	setAddUnits(addUnits);
        setUnitsType(unitsType);
    }
    
    public boolean shouldAddUnits()
    {
    	return mAddUnits;
    }

    public void setAddUnits(boolean addUnits)
    {
    	mAddUnits = addUnits;
    }
	
    @Override
    public UnitsType getUnitsType() {
        return mUnitsType;
    }
    
    @Override
    public void setUnitsType(UnitsType value) {
    	mUnitsType = value;
    }

    @Override
    public CharSequence format(Number value) {
        return format(value, (CharSequenceDecorator) null);
    }

    @Override
    public CharSequence format(Number speedInMetersPerSecond, CharSequenceDecorator decorator) {
        String result = null;

        if (speedInMetersPerSecond != null) {
        	// use the correct units type.
            double realSpeedValue;
            // A null units type falls back to UnitsType.DEFAULT before the comparison.
            if (UnitsType.IMPERIAL == (mUnitsType == null ? UnitsType.DEFAULT : mUnitsType)) {
                realSpeedValue = UnitsConversionUtils.metersPerSecondToMilesPerHour(speedInMetersPerSecond.doubleValue());
            }
            else {
                realSpeedValue = UnitsConversionUtils.metersPerSecondToKilometersPerHour(speedInMetersPerSecond.doubleValue());
            }
            // fewer decimal places for larger values
            final String unit = " " + getUnit();
            // Fewer decimals as the value grows: 7.3 gives "7.30", 45.67 gives "45.7" and 123.4
            // gives "123".
            if (realSpeedValue < 9.95) {
                // Locale.getDefault picks the decimal separator, so a German locale shows "7,30".
                result = String.format(Locale.getDefault(), "%.2f", realSpeedValue);
            }
            else if (realSpeedValue < 99.95) {
                result = String.format(Locale.getDefault(), "%.1f", realSpeedValue);
            }
            else {
                result = String.format(Locale.getDefault(), "%.0f", realSpeedValue);
            }
            // add unit to it
            if (mAddUnits)
            {
            	CharSequence resultWithUnit = (decorator == null) ? result + unit : decorator.decorate(result + unit);
                SpannableString spannableString = new SpannableString(resultWithUnit);
                // The span starts at the end of the number, so it covers the space and the label.
                spannableString.setSpan(new RelativeSizeSpan(mRelativeUnitsHeight),
                        result.length(),
                        spannableString.length(),
                        Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                return spannableString;
            }
            // Without units, the decorator, if one is given, wraps the bare number.
            if (decorator != null) {
                return decorator.decorate(result);
            }
        }

        return result;
    }

    @Override
    public CharSequence formatPlural(Number value, CharSequenceDecorator decorator) {
        return null;
    }

    @Override
    public CharSequence getUnit() {
        // Resolved each time from the current units type, so a later setUnitsType changes the
        // label.
        return UnitsUtils.getLongSpeedUnit(AppContextProvider.getContext(), mUnitsType);
    }

}
