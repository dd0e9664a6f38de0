/*
 * Converts lengths between meters and inches by multiplying with a separate constant for each
 * direction; for example 2 m gives 78.7401574 in, and 100 in gives about 2.54 m.
 */
package com.tellalio.android.argus.utils.units_converts;

import androidx.annotation.NonNull;

public final class InchUnitsConverter implements UnitsConverter
{
	private static final double METERS_TO_INCHES_CONVERSION_FACTOR = 39.3700787d;
	private static final double INCHES_TO_METERS_CONVERSION_FACTOR = 0.025400000025908d;

	@NonNull
	@Override
	public CharSequence unitAbbreviation()
	{
		return "in";
	}

	@Override
	public double convertFromSIUnits(double currentUnit)
	{
		return currentUnit * METERS_TO_INCHES_CONVERSION_FACTOR;
	}

	@Override
	public double convertToSIUnits(double customUnit)
	{
		return customUnit * INCHES_TO_METERS_CONVERSION_FACTOR;
	}
}
