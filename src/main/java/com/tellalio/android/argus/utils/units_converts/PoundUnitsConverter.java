/*
 * Converts masses between kilograms, the SI unit, and pounds through the UnitsConversionUtils
 * helpers, and labels values with lb.
 */
package com.tellalio.android.argus.utils.units_converts;

import androidx.annotation.NonNull;

import com.tellalio.android.argus.utils.UnitsConversionUtils;

public final class PoundUnitsConverter implements UnitsConverter
{
	@NonNull
	@Override
	public CharSequence unitAbbreviation()
	{
		return "lb";
	}

	@Override
	public double convertFromSIUnits(double currentUnit)
	{
		return UnitsConversionUtils.kilogramsToPounds(currentUnit);
	}

	@Override
	public double convertToSIUnits(double customUnit)
	{
		return UnitsConversionUtils.poundsToKilograms(customUnit);
	}
}
