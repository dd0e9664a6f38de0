/*
 * Formats a weight given in kilograms as kilograms or, for imperial units, pounds, rounding to a
 * tenth and shrinking the unit with a RelativeSizeSpan. Decimal places depend on the precise flag.
 * format uses the digit count set by setPreciseFormat(boolean, int), formatPlural fixes it at one,
 * and format(Number, boolean) always prints one without spans. formatJustNumber supplies the pound
 * figure for format.
 */
package com.tellalio.android.argus.check_ins.timeline.formatters;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;

import com.tellalio.android.argus.api.model.UnitsType;
import com.tellalio.android.argus.check_ins.timeline.decorators.CharSequenceDecorator;
import com.tellalio.android.argus.utils.UnitsConversionUtils;

import java.util.Locale;

public class WeightFormatter implements UnitDependantNumberFormatter {

    private boolean mPreciseFormat;
    private UnitsType mUnitsType;
    /**
     * Decimal places used by format in precise mode; it starts at 1 and only the two-argument
     * setPreciseFormat replaces it.
     */
    private int value = 1;

    /** precision to round the values **/
    final double precision = 0.1;

    private float mRelativeUnitsHeight = 0.65f;

    @Override
    public void setRelativeUnitsHeight(float value) {
        mRelativeUnitsHeight = Math.max(0.1f  ,Math.min(1, value));
    }

	public WeightFormatter() {
	}
	
	public WeightFormatter(boolean preciseFormat) {
		this();
		
		setPreciseFormat(preciseFormat);
	}
	
	public WeightFormatter(UnitsType value) {
        this();
		
		setUnitsType(value);
	}
	
	public WeightFormatter(boolean preciseFormat, UnitsType value) {
        this();
		setPreciseFormat(preciseFormat);
		setUnitsType(value);
		
	}

	public boolean isPreciseFormat() {
		return mPreciseFormat;
	}
	
	/**
	 * Changes only the flag; the digit count in value stays as it was.
	 */
	public void setPreciseFormat(boolean preciseFormat) {
        mPreciseFormat = preciseFormat;
	}

    @Override
    public void setPreciseFormat(boolean preciseFormat, int digits) {

        // Sets both the flag and the digit count, e.g. (true, 2) turns 70.0 kg into "70.00 kg".
        mPreciseFormat = preciseFormat;
        value = digits;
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
    public CharSequence format(final Number value) {
        return format(value, null);
    }

	@Override
	public CharSequence format(final Number value, CharSequenceDecorator decorator) {
        CharSequence result = null;
		
		if (value != null)
		{
            // Non-precise mode prints no decimals, so 70.04 kg gives "70 kg".
            int numberOfDecimalPlaces = (isPreciseFormat()) ? this.value : 0;
            
            if ((mUnitsType == null ? UnitsType.DEFAULT : mUnitsType) == UnitsType.IMPERIAL)
            {
                result = String.format(Locale.getDefault(), "%." + numberOfDecimalPlaces + "f lb", formatJustNumber(value));
            }
            else
            {
                result = String.format(Locale.getDefault(), "%." + numberOfDecimalPlaces + "f kg", Math.round(value.doubleValue() / precision) * precision);
            }
            // Decoration happens before the span is set, so its indices count from the end of the
            // decorated text.
            result =  (decorator != null) ? decorator.decorate(result) : result;
            SpannableString spannableString = new SpannableString(result);
            // span covers the trailing " lb" / " kg"
            spannableString.setSpan(new RelativeSizeSpan(mRelativeUnitsHeight),
                    result.length() - 3,
                    result.length(),
                    Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            return spannableString;
		}
        
        return result;
    }

    /**
     * Converts kilograms to pounds and rounds to a tenth. Math.round returns a long, so
     * multiplying it by 0.1 yields a double.
     */
    public Number formatJustNumber(final Number value) {

        Number result;

        result =  Math.round(UnitsConversionUtils.kilogramsToPounds(value.doubleValue()) / precision) * precision;
        return result;
    }
    
    @Override
    public CharSequence formatPlural(Number value, CharSequenceDecorator decorator) {
        CharSequence result = null;

        if (value != null) {

            // Unlike format, precise mode here always gives exactly one decimal.
            int numberOfDecimalPlaces = (isPreciseFormat()) ? 1 : 0;

            // Holds the suffix so the span covers only "LBS" or "KGS", leaving the space before it
            // at normal size.
            String units = "";
            if ((mUnitsType == null ? UnitsType.DEFAULT : mUnitsType) == UnitsType.IMPERIAL) {
                result = String.format(Locale.getDefault(), "%." + numberOfDecimalPlaces + "f LBS",
                        Math.round(UnitsConversionUtils.kilogramsToPounds(value.doubleValue()) / precision ) * precision);
                units = "LBS";
            } else {
                result = String.format(Locale.getDefault(), "%." + numberOfDecimalPlaces + "f KGS", Math.round(value.doubleValue() / precision ) * precision);
                units = "KGS";
            }
            result = (decorator != null) ? decorator.decorate(result) : result;
            SpannableString spannableString = new SpannableString(result);
            spannableString.setSpan(new RelativeSizeSpan(mRelativeUnitsHeight),
                    result.length() - units.length(),
                    result.length(),
                    Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            return spannableString;
        }

        return result;
    }

    /**
     * Output always has one decimal and a lowercase unit, with no decorator or span, e.g. 70.04 kg
     * gives "70.0 kg".
     */
    public CharSequence format(final Number value, boolean pram) {
        String result = null;

        if (value != null) {
            int numberOfDecimalPlaces = (isPreciseFormat()) ? 1 : 0;

            if ((mUnitsType == null ? UnitsType.DEFAULT : mUnitsType) == UnitsType.IMPERIAL) {
                result = String.format(Locale.getDefault(), "%.1f lb", Math.round(UnitsConversionUtils.kilogramsToPounds(value.doubleValue()) / precision) * precision);
            } else {
                result = String.format(Locale.getDefault(), "%.1f kg", Math.round(value.doubleValue() / precision) * precision);
            }
        }

        return result;
    }

    @Override
    public CharSequence getUnit() {
    	// Lowercase "lb" or "kg", matching the suffixes of format rather than the uppercase ones
    	// of formatPlural.
    	CharSequence result;
        if ((mUnitsType == null ? UnitsType.DEFAULT : mUnitsType) == UnitsType.IMPERIAL)
        {
        	result = "lb";
        }
        else
        {
        	result = "kg";
        }
        return result;
    }

}
