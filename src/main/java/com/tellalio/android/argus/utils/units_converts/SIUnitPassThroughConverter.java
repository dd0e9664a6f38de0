/*
 * Returns values unchanged in both directions, for quantities already shown in their SI unit,
 * while still supplying a label chosen by the caller, so it fits wherever a UnitsConverter is
 * expected.
 */
package com.tellalio.android.argus.utils.units_converts;

import androidx.annotation.NonNull;

public final class SIUnitPassThroughConverter implements UnitsConverter
{
	/**
	 * Set once at construction and returned as is by unitAbbreviation.
	 */
	@NonNull
	private final CharSequence mUnitAbbreviation;

	public SIUnitPassThroughConverter(@NonNull CharSequence unitAbbreviation)
	{
		mUnitAbbreviation = unitAbbreviation;
	}

	@NonNull
	@Override
	public CharSequence unitAbbreviation()
	{
		return mUnitAbbreviation;
	}

	@Override
	public double convertFromSIUnits(double currentUnit)
	{
		return currentUnit;
	}

	@Override
	public double convertToSIUnits(double customUnit)
	{
		return customUnit;
	}
}
