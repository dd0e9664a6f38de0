package com.tellalio.android.argus.check_ins.timeline.formatters;

import com.tellalio.android.argus.api.model.UnitsType;

/**
 * Formats a value whose text depends on the user's units (metric or imperial).
 */
public interface UnitDependantNumberFormatter extends NumberFormatter {

    UnitsType getUnitsType();

    void setUnitsType(UnitsType unitsType);
}
