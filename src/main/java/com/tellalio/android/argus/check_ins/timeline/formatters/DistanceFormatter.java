package com.tellalio.android.argus.check_ins.timeline.formatters;

/**
 * Formats a distance given in meters in the user's units.
 */
public interface DistanceFormatter extends UnitDependantNumberFormatter {
}
