/*
 * Converts temperatures between kelvin, the SI unit, and degrees Celsius by handing both
 * directions to UnitsConversionUtils, and labels values with the degree-Celsius symbol.
 */
package com.tellalio.android.argus.utils.units_converts;

import androidx.annotation.NonNull;

import com.tellalio.android.argus.utils.UnitsConversionUtils;

public final class CelsiusUnitsConverter implements UnitsConverter
{
	@NonNull
	@Override
	public CharSequence unitAbbreviation()
	{
		// The escape is the degree sign, followed by C.
		return "\u00B0C";
	}

	@Override
	public double convertFromSIUnits(double currentUnit)
	{
		return UnitsConversionUtils.kelvinToCelsiusDegrees(currentUnit);
	}

	@Override
	public double convertToSIUnits(double customUnit)
	{
		return UnitsConversionUtils.celsiusToKelvinDegrees(customUnit);
	}
}
