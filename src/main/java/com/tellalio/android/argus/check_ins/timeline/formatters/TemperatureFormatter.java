/*
 * Formats a Kelvin temperature as Celsius or Fahrenheit, chosen by the units type with DEFAULT
 * standing in for null. It prints one decimal in precise mode and none otherwise. The value is
 * rounded to a tenth before printing, and the degree sign is raised and shrunk with spans after
 * any decoration.
 */
package com.tellalio.android.argus.check_ins.timeline.formatters;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.text.style.SuperscriptSpan;

import com.tellalio.android.argus.api.model.UnitsType;
import com.tellalio.android.argus.check_ins.timeline.decorators.CharSequenceDecorator;
import com.tellalio.android.argus.utils.UnitsConversionUtils;

import java.util.Locale;

public class TemperatureFormatter implements UnitDependantNumberFormatter {
	
	/**
	 * Set by the constructors or the one-argument setter; the two-argument override leaves it
	 * untouched.
	 */
	private boolean mPreciseFormat;
	
	private UnitsType mUnitsType;
	

    /**
     * Smaller default than the other formatters because it scales only the degree sign; the setter
     * clamps it to 0.1–1.
     */
    private float mRelativeUnitsHeight = 0.4f;

    @Override
    public void setRelativeUnitsHeight(float value) {
        mRelativeUnitsHeight = Math.max(0.1f  ,Math.min(1, value));
    }



	public TemperatureFormatter() {
	}
	
	public TemperatureFormatter(boolean preciseFormat) {
		this();
		
		setPreciseFormat(preciseFormat);
	}

    public TemperatureFormatter(UnitsType value) {
        this();

        setUnitsType(value);
    }
    
    public TemperatureFormatter(boolean preciseFormat, UnitsType value) {
        this();
    	setPreciseFormat(preciseFormat);
        setUnitsType(value);

    }

	public boolean isPreciseFormat() {
		return mPreciseFormat;
	}
	
	public void setPreciseFormat(boolean preciseFormat) {
		mPreciseFormat = preciseFormat;
	}

    @Override
    public void setPreciseFormat(boolean preciseFormat, int digits) {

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

        if (value != null) {
            boolean preciseFormat = isPreciseFormat();

            // For example, 295.15 K gives 22.0 °C, printed "22.0°C" in precise mode or "22°C"
            // otherwise.
            int numberOfDecimalPlaces = (preciseFormat) ? 1 : 0;

            if ((mUnitsType == null ? UnitsType.DEFAULT : mUnitsType) == UnitsType.IMPERIAL) {
                // Temperature always come in Kelvin
                double fahrenheit = UnitsConversionUtils.kelvinToFahrenheitDegrees(value.doubleValue());
                // round to only one decimal place
                double fahrenheitRounded = Math.round(fahrenheit / 0.1);
                result = String.format(Locale.getDefault(), "%." + numberOfDecimalPlaces + "f°F", fahrenheitRounded * 0.1);
            } else {
                double celsius = UnitsConversionUtils.kelvinToCelsiusDegrees(value.doubleValue());
                // Math.round on the value divided by 0.1 gives whole tenths, and multiplying back
                // restores the scale, so 21.96 becomes 220 and then 22.0.
                double celciusRounded = Math.round(celsius / 0.1);
                result = String.format(Locale.getDefault(), "%." + numberOfDecimalPlaces + "f°C", celciusRounded * 0.1);
            }
            // The spans are set after decoration, so their indices are taken on the decorated
            // text.
            result = (decorator != null) ? decorator.decorate(result) : result;
            SpannableString spanString = new SpannableString(result);
            // The range from length-2 to length-1 is the single character before the final letter,
            // the "°" in "22°C". This requires the text to still end in "°C" or "°F".
            spanString.setSpan(new SuperscriptSpan(), result.length() - 2, result.length() - 1,
                    Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            spanString.setSpan(new RelativeSizeSpan(mRelativeUnitsHeight), result.length() - 2,
                    result.length() - 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            return spanString;

        }

        return result;
    }

    @Override
    public CharSequence formatPlural(Number value, CharSequenceDecorator decorator) {
        return null;
    }

    @Override
    public CharSequence getUnit() {
        // Plain "°C" or "°F" without spans, picked the same way as in format.
        CharSequence result;
        if ((mUnitsType == null ? UnitsType.DEFAULT : mUnitsType) == UnitsType.IMPERIAL) {
            result = "°F";
        }
        else {
            result = "°C";
        }
        return result;
    }

}
