/*
 * Converts lengths between meters and kilometers by a factor of 1000; for example 2500 m gives 2.5
 * km, and 2.5 km gives 2500 m.
 */
package com.tellalio.android.argus.utils.units_converts;

import androidx.annotation.NonNull;

public final class KilometerUnitsConverter implements UnitsConverter
{
	@NonNull
	@Override
	public CharSequence unitAbbreviation()
	{
		return "km";
	}

	@Override
	public double convertFromSIUnits(double currentUnit)
	{
		return currentUnit / 1000d;
	}

	@Override
	public double convertToSIUnits(double customUnit)
	{
		return customUnit * 1000d;
	}
}
