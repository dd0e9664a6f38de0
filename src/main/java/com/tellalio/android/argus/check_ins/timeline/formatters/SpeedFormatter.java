package com.tellalio.android.argus.check_ins.timeline.formatters;

/**
 * Formats a speed given in meters per second (as speed or as pace) in the user's units.
 */
public interface SpeedFormatter extends UnitDependantNumberFormatter {
}
