package com.tellalio.android.argus.utils.units_converts;

import androidx.annotation.NonNull;

/**
 * Converts a value between its SI unit, in which it is stored, and the unit shown to the user.
 */
public interface UnitsConverter
{
	/**
	 * Short name of the shown unit, e.g. "mi".
	 */
	@NonNull
	CharSequence unitAbbreviation();

	double convertFromSIUnits(double valueInSIUnits);

	double convertToSIUnits(double valueInConvertedUnits);
}
