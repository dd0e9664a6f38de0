/*
 * Converts distances between meters, the SI unit, and miles by leaving both directions to
 * UnitsConversionUtils, and labels values with the abbreviation mi.
 */
package com.tellalio.android.argus.utils.units_converts;

import androidx.annotation.NonNull;

import com.tellalio.android.argus.utils.UnitsConversionUtils;

public final class MileUnitsConverter implements UnitsConverter
{
	@NonNull
	@Override
	public CharSequence unitAbbreviation()
	{
		return "mi";
	}

	@Override
	public double convertFromSIUnits(double currentUnit)
	{
		return UnitsConversionUtils.metersToMiles(currentUnit);
	}

	@Override
	public double convertToSIUnits(double customUnit)
	{
		return UnitsConversionUtils.milesToMeters(customUnit);
	}
}
