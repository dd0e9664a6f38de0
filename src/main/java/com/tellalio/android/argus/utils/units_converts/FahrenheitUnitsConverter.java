/*
 * Converts temperatures between kelvin, the SI unit, and degrees Fahrenheit through the matching
 * UnitsConversionUtils helpers, and labels values with the degree-Fahrenheit symbol.
 */
package com.tellalio.android.argus.utils.units_converts;

import androidx.annotation.NonNull;

import com.tellalio.android.argus.utils.UnitsConversionUtils;

public final class FahrenheitUnitsConverter implements UnitsConverter
{
	@NonNull
	@Override
	public CharSequence unitAbbreviation()
	{
		return "\u00B0F";
	}

	@Override
	public double convertFromSIUnits(double currentUnit)
	{
		return UnitsConversionUtils.kelvinToFahrenheitDegrees(currentUnit);
	}

	@Override
	public double convertToSIUnits(double customUnit)
	{
		return UnitsConversionUtils.fahrenheitToKelvinDegrees(customUnit);
	}
}
