/*
 * Converts lengths between meters and feet by multiplying with a separate constant for each
 * direction; for example 10 m gives 32.808399 ft, and 10 ft gives about 3.048 m.
 */
package com.tellalio.android.argus.utils.units_converts;

import androidx.annotation.NonNull;

public final class FeetUnitsConverter implements UnitsConverter
{
	private static final double METERS_TO_FEET_CONVERSION_FACTOR = 3.2808399d;
	private static final double FEET_TO_METERS_CONVERSION_FACTOR = 0.304799999536704d;

	@NonNull
	@Override
	public CharSequence unitAbbreviation()
	{
		return "ft";
	}

	@Override
	public double convertFromSIUnits(double currentUnit)
	{
		return currentUnit * METERS_TO_FEET_CONVERSION_FACTOR;
	}

	@Override
	public double convertToSIUnits(double customUnit)
	{
		return customUnit * FEET_TO_METERS_CONVERSION_FACTOR;
	}
}
