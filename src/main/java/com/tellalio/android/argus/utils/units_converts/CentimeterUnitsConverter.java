/*
 * Converts lengths between meters and centimeters by a factor of 100; for example 1.5 m gives 150
 * cm, and 150 cm gives back 1.5 m.
 */
package com.tellalio.android.argus.utils.units_converts;

import androidx.annotation.NonNull;

public final class CentimeterUnitsConverter implements UnitsConverter
{
	@NonNull
	@Override
	public CharSequence unitAbbreviation()
	{
		return "cm";
	}

	@Override
	public double convertFromSIUnits(double currentUnit)
	{
		return currentUnit * 100d;
	}

	@Override
	public double convertToSIUnits(double customUnit)
	{
		return customUnit / 100d;
	}
}
