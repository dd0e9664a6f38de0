package com.tellalio.android.argus.utils.units_converts;

import androidx.annotation.NonNull;

/**
 * Both directions use the same factor 18, so the conversions invert each other; e.g. 5 converts
 * from SI to 90, and 90 back to 5.
 */
public final class GlucoseUnitsConverter implements UnitsConverter
{
	public static final String UNIT_MGDL = "mg/dL";
	/**
	 * Only UNIT_MGDL is returned by this converter.
	 */
	public static final String UNIT_MMOL = "mmol/L";

	@NonNull
	@Override
	public CharSequence unitAbbreviation()
	{
		return UNIT_MGDL;
	}

	@Override
	public double convertFromSIUnits(double currentUnit)
	{
		return currentUnit * 18d;
	}

	@Override
	public double convertToSIUnits(double customUnit)
	{
		return customUnit / 18d;
	}
}
